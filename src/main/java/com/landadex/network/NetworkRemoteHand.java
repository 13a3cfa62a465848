/*
 * Replays the opponent's moves from incoming JSON. play looks up the named card in this hand, puts
 * it on the table with the inherited playCard, adds points to gameScore, and hands the turn to
 * whoever is due. revealCards runs at a cutter end: it slides the hidden sprites away and replaces
 * the hand with face-up sprites laid out in place.
 */
package com.landadex.network;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Color;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.CustomScene;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Turn;
import com.landadex.common.Value;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.util.modifier.IModifier;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRemoteHand extends NetworkHand {
	public boolean hasPendingAsk = false;
	
	public void play(JSONObject json){
		NetworkGameFunctions.myHand.chainLength = 0;
		Card playedCard = null;
		CardSprite playedSprite = null;
		try {
			// The card arrives as a string in the "card" field; the matching sprite is found with
			// equals, and the last match wins.
			playedCard = Card.valueOf(json.get("card").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//Find the card in this hand
		for(CardSprite card : this.spriteList){
			playedSprite = card.card.equals(playedCard) ? card : playedSprite;
		}	

		this.playCard(playedSprite);
		// chainLength is added before it is increased, so the first EIGHT or JACK of a chain
		// scores 0, matching the local rule.
		this.gameScore += this.chainLength;
		// A remote TWO leaves a pending hit on the local hand and earns 2 points.
		if(playedCard.mValue == Value.TWO){
			LandadexScreen.playSound(LandadexScreen.misileSound);
			NetworkGameFunctions.myHand.hasPendingMissileHit = true;
			this.gameScore += 2;
		}
		// A remote ACE carries its requested colour in "color" and earns 1 point; the table value
		// and colour are left unchanged.
		if(playedCard.mValue == Value.ACE){
			try {
				LandadexScreen.playSound(LandadexScreen.askerSound);
				Color color = Color.valueOf(json.get("color").toString());
				LandadexScreen.registerCardRequest(color,true);
				this.gameScore += 1;
				LandadexScreen.toggleTurn(Turn.MYTURN, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		else{
			LandadexScreen.valueOnTable = playedSprite.card.mValue;
			LandadexScreen.colorOnTable = playedSprite.card.mColor;
		}

		// EIGHT or JACK keeps the turn with the opponent; any other card hands it to the local
		// player with a notification sound.
		if(playedCard.mValue == Value.EIGHT || playedCard.mValue == Value.JACK){
			this.chainLength++;
			LandadexScreen.toggleTurn(Turn.REMOTEPLAYER, false);
		}
		else{
			LandadexScreen.toggleTurn(Turn.MYTURN, false);
			LandadexScreen.playSound(LandadexScreen.networkTurnNotification);			
		}
	}
	
	public void revealCards(){
		//Move all cards to the middle of the screen		
				for (int j = 0; j < this.spriteList.size(); j++) {					
					final CardSprite cardSprite = this.spriteList.get(j);					
					// Each sprite slides horizontally to x = 300 over 0.5 s and removes itself
					// from the scene when the move finishes.
					MoveModifier moveModifier = new MoveModifier(.5f, cardSprite.getX(), 300, cardSprite.getY(), cardSprite.getY(), new IEntityModifier.IEntityModifierListener() {						
						@Override
						public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {}						
						@Override
						public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
							CustomScene.removeEntity(entity);
						}
					});
					cardSprite.registerEntityModifier(moveModifier);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//Create face-up sprites for the cards of this hand
				ArrayList<CardSprite> hand = this.spriteList;
				ArrayList<CardSprite> displayHand = new ArrayList<CardSprite>();				
				for (int i = 0; i < hand.size(); i++) {
					Card card = hand.get(i).card;
					card.show = true;
					card.dragable = false;
					// The cards are rebuilt face up and not draggable, starting hidden at (300, 5)
					// until reorganizeCards shows and places them.
					CardSprite cardSprite = CommonGameFunctions.createSpriteFromCard(card, 300, 5);
					cardSprite.setVisible(false);
					LandadexScreen.addCard(cardSprite);
					displayHand.add(cardSprite);
				}
				
				// The list now holds only the new face-up sprites; the old ones remove themselves
				// through their modifier listener.
				this.spriteList.clear();				
				this.spriteList = displayHand;				
				this.reorganizeCards(0.5f);				
	}
	

}
