/*
 * Holds one player's cards as sprites, along with per-game flags and scores, and implements the
 * rules that both the local and remote hands share. isValidMove checks a card against the value
 * and colour on the table in LandadexScreen, and getCount totals the hand's weight. playCard moves
 * a sprite onto the table and drops it from the hand through remove, which re-lays out the rest
 * with reorganizeCards. It ends the game when the hand empties or when the cutter-coloured seven
 * is played. Local points go through LandadexScreen.updateScores, while remote points are added to
 * remoteHand.gameScore.
 */
package com.landadex.network;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.Constants;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Utils;
import com.landadex.common.Value;

import java.util.ArrayList;

public class NetworkHand {

	/**
	 * Screen Y used for every card in this hand by reorganizeCards, which also stores it as each
	 * sprite's initialY.
	 */
	public int y = 0;
	/**
	 * Cleared whenever this hand plays a card; while it is set and a TWO is on the table,
	 * isValidMove accepts only a TWO.
	 */
	public boolean hasPendingMissileHit = false;
	public boolean hasPendingAsk;
	public boolean hasPendingPlay = false;
	/**
	 * Count of EIGHT or JACK cards strung in a row; the subclasses add it to the score before
	 * increasing it.
	 */
	public int chainLength = 0;
	/**
	 * Only the remote hand's points accumulate here; the local hand's points go through
	 * LandadexScreen.updateScores.
	 */
	public int gameScore = 0;
	public int totalScore = 0;
	/**
	 * When this is still false at game end, the winning side gets an extra 5 points.
	 */
	public boolean hasPicked = false;
	/**
	 * List order is the left-to-right layout order, and each card's index becomes its z-index.
	 */
	public ArrayList<CardSprite> spriteList = new ArrayList<CardSprite>();


	/**
	 * Calls glow on each sprite currently in the hand.
	 */
	public void flashCards(){
		for (int i = 0; i < spriteList.size(); i++) {
			CardSprite cardSprite = spriteList.get(i);
			cardSprite.glow();
		}
	}
	
	
	/**
	 * @return The total weight of the cards in this hand, not counting the seven of the cutter's color.
	 */
	public int getCount() {
		int count = 0;
		for (int i = 0; i < spriteList.size(); i++) {
			Card card = spriteList.get(i).card;
			// The empty branch skips the seven whose colour matches the cutter card, so that card
			// adds nothing to the total.
			if(card.mValue == Value.SEVEN && card.mColor == LandadexScreen.cutter.mColor);
			else{
				count += card.getWeight();
			}				
		}
		return count;
	}
	
	
	/**
	 * @param card
	 * @return true if the specified card can be played against the current card on play.
	 */
	public boolean isValidMove(Card card){
		boolean result = true;
		// Nothing on the table yet: any card is valid except the cutter-coloured seven when the
		// rest of the hand weighs more than 25, e.g. 26.
		if(LandadexScreen.colorOnTable == null && LandadexScreen.valueOnTable == null){
			if(card.mValue == Value.SEVEN && card.mColor == LandadexScreen.cutter.mColor){			
				if(getCount() > 25){
					result = false;
				}
			}
		}
		else if(LandadexScreen.valueOnTable == Value.TWO && hasPendingMissileHit){
			if(card.mValue != Value.TWO){
				result = false;
			}
		}			
		else if(card.mValue == Value.ACE);
		else if(card.mValue == Value.SEVEN && LandadexScreen.cutter.mColor == card.mColor && (LandadexScreen.valueOnTable == card.mValue || LandadexScreen.colorOnTable == card.mColor)){
			if(getCount() > 25){
				result = false;
			}
		}
		else if(LandadexScreen.valueOnTable == Value.ACE){
			if(card.mColor != LandadexScreen.colorOnTable){
				result = false;
			}
		}
		else if(LandadexScreen.valueOnTable != card.mValue && LandadexScreen.colorOnTable != card.mColor){
			result = false;
		}			

		return result;
	}


	/**
	 * Puts a card on the table.
	 * @param cardSprite - The sprite to play.
	 */
	public void playCard(CardSprite cardSprite) {
		Card card = cardSprite.card;

		this.hasPendingMissileHit = false;
		CardSprite imageSprite = null;

		if(card.mValue != Value.ACE && LandadexScreen.askSpritesShowing){
			LandadexScreen.removeAskSprites();
		}
		// A card that is not yet shown is replaced by a new face-up sprite at its stored initial
		// position, so the table displays its face.
		if(cardSprite.card.show){
			imageSprite = cardSprite;
		}
		else{
			cardSprite.card.show = true;			
			imageSprite = CommonGameFunctions.createSpriteFromCard(cardSprite.card, cardSprite.initailX, cardSprite.initialY);
			LandadexScreen.removeCard(cardSprite);
			LandadexScreen.addCard(imageSprite);
		}
		cardSprite.card.dragable=false;
		cardSprite.card.isOnTable = true;
		// The cast truncates the random tilt to 0–359 degrees, and raising highestZ draws the card
		// above earlier table cards; sortChildren applies the new z-order, and a failure there is
		// only logged.
		imageSprite.setRotation((int) (Math.random() * 360));
		imageSprite.setZIndex(++LandadexScreen.scene.highestZ);
		try {
			LandadexScreen.scene.sortChildren();
		} catch (Exception e) {
			Utils.log("Error while sorting...");
		}

		imageSprite.animate(Constants.CARD_ON_TABLE_X, Constants.CARD_ON_TABLE_Y, 1, true);
		LandadexScreen.scene.spriteList.add(imageSprite);

		// Removes the original sprite, which also re-lays out the remaining cards.
		this.remove(cardSprite); //Remove the card from the collection hand

		LandadexScreen.playSound(LandadexScreen.cardDropSound);

		// Emptying the hand ends the game: the player who went out gets 5 points, plus another 5
		// if they never picked.
		if(this.spriteList.isEmpty()){
			LandadexScreen.gameOver = true;

			if(this instanceof NetworkMyHand){
				LandadexScreen.updateScores(5);
				if(!NetworkGameFunctions.myHand.hasPicked){
					LandadexScreen.updateScores(5);
				}
			}
			else{
				//The remote player also gets a bonus for not picking
				if(!NetworkGameFunctions.remoteHand.hasPicked){
					NetworkGameFunctions.remoteHand.gameScore += 5;
				}
				NetworkGameFunctions.remoteHand.gameScore +=5;					
			}
			LandadexScreen.showGameOver(this instanceof NetworkMyHand);
		}

		// The cutter-coloured seven ends the game only if emptying the hand has not already done
		// so, and the lower count wins.
		if(card.mValue == Value.SEVEN && card.mColor == LandadexScreen.cutter.mColor && !LandadexScreen.gameOver){
			LandadexScreen.gameOver = true;
			LandadexScreen.playSound(LandadexScreen.cutterSound);
			
			NetworkGameFunctions.remoteHand.revealCards();
			LandadexScreen.showCounts();
			int myCount = NetworkGameFunctions.myHand.getCount();
			int remoteCount = NetworkGameFunctions.remoteHand.getCount();

			// Blocks the calling thread for 1.5 s after the counts are shown, before the result is
			// scored.
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// If local cuts with 10 against 14, local gets 3+5, plus 5 more if it never picked. If
			// local cuts with 14 against 10, it scores 0 and remote gets 5. A remote cut always
			// earns remote 3.
			if(myCount != remoteCount){
				if(this instanceof NetworkMyHand){
					if(myCount<remoteCount){
						LandadexScreen.updateScores(3);
						LandadexScreen.updateScores(5); //The local player get's a 5 cards bonus
						if(!NetworkGameFunctions.myHand.hasPicked){
							LandadexScreen.updateScores(5); //The local player get's a "for not picking the cutter card" bonus
						}
					}
					else{
						LandadexScreen.updateScores(0);
						NetworkGameFunctions.remoteHand.gameScore += 5; //The remote player get's a 5 cards bonus
					}
				}
				else{
					NetworkGameFunctions.remoteHand.gameScore += 3;
					if(remoteCount<myCount){
						NetworkGameFunctions.remoteHand.gameScore += 5;
					}
					else{
						LandadexScreen.updateScores(5);
						if(!NetworkGameFunctions.myHand.hasPicked){
							LandadexScreen.updateScores(5);
						}
					}
				}
				LandadexScreen.showGameOver(myCount<remoteCount);
			}
			else{			 //Tie: the player who cut loses				 
				if(this instanceof NetworkMyHand){
					LandadexScreen.updateScores(0);
					NetworkGameFunctions.remoteHand.gameScore += 5;
				}
				else {
					LandadexScreen.updateScores(5);
					if(!NetworkGameFunctions.myHand.hasPicked){
						LandadexScreen.updateScores(5);
					}
				}					
				LandadexScreen.showGameOver(this instanceof NetworkRemoteHand);
			}
		}
	}

	/**
	 * Remove a sprite from this hand
	 */
	public CardSprite remove(CardSprite sprite) {
		spriteList.remove(sprite);
		reorganizeCards(.5f);
		return sprite;
	}


	/**
	 * Spreads the cards across 595 px. Up to 7 cards are centred 85 px apart: with 5 cards the
	 * leftover is 170, so x = 90, 175, 260, 345, 430. With more cards the step is 595/count, e.g.
	 * 10 cards → 59, so x = 5, 64 … 536. The stored initial position is where playCard rebuilds a
	 * sprite.
	 */
	public void reorganizeCards(float duration){				
		int count = spriteList.size();
		if(count <= 7){
			int spacing = 85;
			int marginTotal = spacing * count;
			int leftOver = 595 - marginTotal;
			int startPosition = leftOver/2 + 5;
			for (int i = 0; i < count; i++) {
				CardSprite contactSprite = spriteList.get(i);
				contactSprite.setZIndex(i);
				contactSprite.setVisible(true);
				contactSprite.animate(startPosition, y, 0.5f, false);
				contactSprite.initailX = startPosition;
				contactSprite.initialY = y;
				startPosition += spacing;
			}
		}
		else{
			int distance = 595/count;
			int position = 5;
			for (int i = 0; i < count; i++) {
				CardSprite contactSprite = spriteList.get(i);
				contactSprite.setZIndex(i);
				contactSprite.setVisible(true);
				contactSprite.animate(position, y, 0.5f, false);
				contactSprite.initailX = position;
				contactSprite.initialY = y;
				position += distance;
			}
		}			
	}


	/**
	 * Takes a card and adds it to this hand.
	 * @param card - The card to take.
	 */
	public CardSprite take(Card card, boolean animate) {
		// The new sprite starts at the deck and hidden; it only becomes visible when
		// reorganizeCards next runs, immediately if animate is true.
		CardSprite cardSprite = CommonGameFunctions.createSpriteFromCard(card, Constants.DECK_X, Constants.DECK_Y);
		cardSprite.setVisible(false);

		LandadexScreen.addCard(cardSprite);
		spriteList.add(cardSprite);

		if(animate){
			LandadexScreen.playSound(LandadexScreen.cardDrawSound);
			reorganizeCards(.5f);
		}
		return cardSprite;
	}

}
