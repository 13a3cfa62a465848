/*
 * Drives the local player's hand: drawing from the deck and playing cards, with each move reported
 * to the opponent through NetworkGame.sendMessage (action 4 for a drawn card, 3 for a played one).
 * play scores the move, handles chains, TWO hits and ACE colour asks, and passes or keeps the turn
 * before the inherited playCard puts the card on the table. pick draws one card, or two under a
 * pending hit, and passes the turn when nothing can be played.
 */
package com.landadex.network;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.LandadexScreen;
import com.landadex.common.NetworkGame;
import com.landadex.common.TableSprite;
import com.landadex.common.Turn;
import com.landadex.common.Value;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMyHand extends NetworkHand {

	/**
	 * Set in play when an ACE opens the colour ask; for that card play neither sends a message nor
	 * sets the table value.
	 */
	public static Card pendingAskAce = null;
	public boolean hasPendingAsk = false;

	/**
	 * True if any card passes isValidMove; every card is checked, with no early exit.
	 */
	private boolean hasValidMove(){
		boolean hasCombos = false;
		for (CardSprite card : spriteList) {
			hasCombos = isValidMove(card.card) ? true : hasCombos;
		}
		return hasCombos;
	}
	/**
	 * 
	 * @return The playable card with the highest value, or null if none can be played.
	 */
	public CardSprite getBestCard(){
		CardSprite bestCard = null;		

		for (int i = 0; i < spriteList.size(); i++) {
			CardSprite card = spriteList.get(i);
			if(bestCard == null && isValidMove(card.card)){
				bestCard = card;
				continue;
			}
			if(isValidMove(card.card)){
				if(card.card.mValue.ordinal()>bestCard.card.mValue.ordinal()){
					bestCard = card;
				}
			}							
		}
		return bestCard;
	}


	/**
	 * Pick a card from the deck.
	 */
	public int pick() {
		this.hasPendingPlay = false;
		this.hasPicked = true;

		int result = 0;
		if(this.hasPendingMissileHit){
			result = 2;
		}
		else{
			result = 1;
		}

		// In both cases the first drawn card is added and sent as action 4 before the branch.
		Card newCard = LandadexScreen.deck.draw();

		newCard.dragable = true;
		newCard.show = true;

		this.take(newCard, true);

		JSONObject json = new JSONObject();
		try {
			json.put("action", 4);
			json.put("card", newCard.toString());
			NetworkGame.sendMessage(json, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		switch (result) {
		// After a normal draw with no playable card, the turn passes to the opponent 400 ms later
		// on another thread; otherwise this thread blocks 500 ms, then shows a tip and flashes the
		// table.
		case 1:			
			if(!hasValidMove()){
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(400);
						}catch (InterruptedException e) {
							e.printStackTrace();
						}
						LandadexScreen.toggleTurn(Turn.REMOTEPLAYER, true);
					}
				}).start();					
			}else{
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {				
					e.printStackTrace();
				}
				LandadexScreen.tipsManager.showTip("tap_table", LandadexScreen.cutterSprite.getX() - 80, LandadexScreen.table.getY() + (LandadexScreen.table.getHeight() / 3));
				TableSprite.flashTable = true;
				LandadexScreen.table.flash();
			}	
			break;
		case 2:
			// A hit costs a second card: it is drawn and sent on a new thread and added 550 ms
			// later, while the hit is cleared and the turn passes at once.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Card newCard = LandadexScreen.deck.draw();					
					newCard.dragable = true;
					newCard.show = true;
					JSONObject json = new JSONObject();
					try {
						json.put("action", 4);
						json.put("card", newCard.toString());
						NetworkGame.sendMessage(json, true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(550);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					NetworkGameFunctions.myHand.take(newCard, true);												
				}
			}).start();

			this.hasPendingMissileHit = false;
			LandadexScreen.toggleTurn(Turn.REMOTEPLAYER, true);
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * Plays the specified card
	 * @param cardSprite - The sprite to play
	 */
	public void play(CardSprite cardSprite){
		TableSprite.flashTable = false;
		Card card = cardSprite.card;		
		// The local move ends any chain the opponent was building.
		NetworkGameFunctions.remoteHand.chainLength=0;
		if(!LandadexScreen.gameOver){
			//Update the players score
			LandadexScreen.updateScores(chainLength);
			if(card.mValue != Value.EIGHT && card.mValue != Value.JACK){
				chainLength = 0;
				LandadexScreen.toggleTurn(Turn.REMOTEPLAYER, false);					
			}
			else{
				LandadexScreen.tipsManager.showTip("stringing_cards", cardSprite.getX()+20, cardSprite.getY()+20);
				chainLength++;
				NetworkGameFunctions.myHand.hasPendingPlay = true;
			}
			// A TWO scores 2 points.
			if(card.mValue == Value.TWO){
				LandadexScreen.updateScores(2);
				NetworkGameFunctions.myHand.hasPendingMissileHit = true;
			}
			// An ACE that is not the last card scores 1, shows the colour choices and keeps the
			// turn local.
			if(card.mValue == Value.ACE && spriteList.size()!=1){
				LandadexScreen.updateScores(1);
				if(this.spriteList.size()==1){
					LandadexScreen.updateScores(2);
				}
				LandadexScreen.showAskSprites();
				hasPendingAsk=true;
				pendingAskAce = card;
				LandadexScreen.toggleTurn(Turn.MYTURN, false);
				NetworkGameFunctions.myHand.hasPendingPlay = true;
			}	
			else {	
				try {
					// Any other card sets the table value and colour and is sent as action 3
					// before playCard animates it.
					LandadexScreen.valueOnTable = cardSprite.card.mValue;
					LandadexScreen.colorOnTable = cardSprite.card.mColor;
					//Send card to the remote player
					JSONObject json = new JSONObject();									
					json.put("action", 3);
					json.put("card", card.toString());
					NetworkGame.sendMessage(json, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			playCard(cardSprite);	//Play the selected card	
		}			
	}


}
