/*
 * Holds one player's cards as a list of sprites along with per-game flags. Shared rules live here:
 * checking a move against the color and value on the table, counting a hand's points, laying cards
 * across the screen, taking a drawn card, and playing a card to the table. Playing also handles
 * end-of-game scoring. That scoring reaches both hands through ClassicGameFunctions' static fields
 * and picks the human or computer branch by the runtime subclass.
 */
package com.landadex.classic;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.Constants;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Utils;
import com.landadex.common.Value;

import java.util.ArrayList;

public class ClassicHand {
	public ArrayList<CardSprite> spriteList;
	/**
	 * Screen y at which reorganizeCards places every card of this hand.
	 */
	public int y = 0;
	/**
	 * Set on the hand that must answer a played TWO. While set, isValidMove accepts only a TWO and
	 * ClassicMyHand.pick draws two cards.
	 */
	public boolean hasPendingMissileHit = false;
	public boolean hasPendingPlay = false;
	/**
	 * Number of EIGHT or JACK cards played in a row; ClassicMyHand.play turns it into bonus
	 * points.
	 */
	public int chainLength = 0;
	public boolean hasPendingAsk = false;
	public int gameScore = 0;
	/**
	 * Once true, this hand cannot earn the extra 5 points for winning without drawing.
	 */
	public boolean hasPicked = false;

	public ClassicHand() {
		spriteList = new ArrayList<CardSprite>();
	}
	
	public void flashCards() {
		for (int i = 0; i < spriteList.size(); i++) {
			CardSprite sprite = spriteList.get(i);
			sprite.glow();
		}
	}
	
	/**
	 * Adds card weights and skips any cutter; for example, weights 3 and 10 plus a cutter give 13.
	 * A cutter can be played only while this is at most 25, and when a cutter ends the game the
	 * lower count wins.
	 */
	public int getCount() {
		int c = 0;
		
		for (int i = 0; i < spriteList.size(); i++) {
			Card card = spriteList.get(i).card;
			if (card.isCutter()) {
				continue;
			}
			
			c += card.getWeight();
		}
		
		return c;
	}
	
	/**
	 * @return null if no cutter found.
	 */
	public CardSprite getCutterOrNull() {
		for (CardSprite sprite : spriteList) {
			if (sprite.card.isCutter()) {
				return sprite;
			}
		}
		
		return null;
	}

	/**
	 * Is given card a valid next move, considering also hasPendingMissileHit?
	 * @param card
	 * @return
	 */
	public boolean isValidMove(Card card) {
		// No color and no value on the table means the first play, where only a cutter is limited.
		if ((LandadexScreen.colorOnTable == null && LandadexScreen.valueOnTable == null)) { 
			// the very first turn, everything goes!
			if (card.isCutter()) {
				if (getCount() > 25) { 
					return false;
				}
			}
		} else {
			// we've played something's before...
			if (LandadexScreen.valueOnTable == Value.TWO && hasPendingMissileHit) {
				if (card.mValue != Value.TWO) {
					return false;
				}
			} else if (card.isCutter() && (LandadexScreen.valueOnTable == card.mValue || LandadexScreen.colorOnTable == card.mColor)) {
				if (getCount() > 25) {
					return false;
				}
			} else if (card.mValue == Value.ACE) {
				// ok
			} else if (LandadexScreen.valueOnTable == Value.ACE) {
				if (card.mColor != LandadexScreen.colorOnTable) {
					return false;
				}
			} else if ((LandadexScreen.valueOnTable != card.mValue && LandadexScreen.colorOnTable != card.mColor)) {
				return false;
			}
		}
		
		return true;
	}
	
	public void playCard(CardSprite sprite) {
		Card card = sprite.card;
		// Playing any card answers a pending TWO against this hand.
		hasPendingMissileHit = false;

		if (card.mValue != Value.ACE && LandadexScreen.askSpritesShowing) {
			LandadexScreen.removeAskSprites();
		}
		
		// are we showing it? no => create new, animate from last position to table
		CardSprite mySprite = null;
		// A hidden card, such as the computer's, is replaced by a new face-up sprite at the old
		// sprite's stored layout position, so the throw starts where the card sat.
		if (!card.show) {
			card.show = true;

			mySprite = CommonGameFunctions.createSpriteFromCard(card, sprite.initailX, sprite.initialY);
			LandadexScreen.removeCard(sprite);
			LandadexScreen.addCard(mySprite);
		} else {
			mySprite = sprite;
		}
		
		card.dragable = false;
		card.isOnTable = true;
		
		// time to throw the card!
		mySprite.setRotation((int)(Math.random() * 360));
		// Incrementing highestZ first puts the thrown card above every earlier table card.
		mySprite.setZIndex(++LandadexScreen.scene.highestZ);
		
		try {
			LandadexScreen.scene.sortChildren();
		} catch (Exception e) {
			Utils.log("Error while sorting...");
		}
		
		mySprite.animate(Constants.CARD_ON_TABLE_X, Constants.CARD_ON_TABLE_Y, 1, true);
		LandadexScreen.scene.spriteList.add(mySprite);
		
		// Removes the original sprite, not the replacement, and lays out the remaining cards
		// again.
		remove(sprite);
		
		LandadexScreen.playSound(LandadexScreen.cardDropSound);
		
		/*
		 * GAME OVER (hand emptied)
		 */
		if (spriteList.isEmpty()) { //win
			LandadexScreen.gameOver = true;
			if (this instanceof ClassicMyHand) {
				LandadexScreen.updateScores(5);
				
				// won without picking
				if (!ClassicGameFunctions.myHand.hasPicked) {
					LandadexScreen.updateScores(5);
				}
			} else {
				if (!ClassicGameFunctions.droidHand.hasPicked) {
					ClassicGameFunctions.droidHand.gameScore += 5;
					Utils.log("Droid award -> 5: winning without picking" + ClassicGameFunctions.droidHand.gameScore);
				}

				ClassicGameFunctions.droidHand.gameScore += 5;
				Utils.log("Droid award -> 5: winning" + ClassicGameFunctions.droidHand.gameScore);
			}
			
			LandadexScreen.showGameOver(this instanceof ClassicMyHand);
		}
		
		/*
		 * GAME OVER (cutter used!)
		 */
		if (card.isCutter()) {
			// A cutter ends the game unless emptying the hand already did. The lower count wins. A
			// human cutter who wins gets 3+5, plus 5 for never picking. A droid cutter always gets
			// 3, plus 5 if it wins; if it loses, the human gets 5, plus 5 for never picking.
			if (!LandadexScreen.gameOver) {
				LandadexScreen.gameOver = true;
				
				LandadexScreen.playSound(LandadexScreen.cutterSound);
				ClassicGameFunctions.droidHand.revealCards();
				LandadexScreen.showCounts();
				
				final int myCount = ClassicGameFunctions.myHand.getCount();
				final int droidCount = ClassicGameFunctions.droidHand.getCount();
				
				try {
					// Blocks the calling thread for 1.5 s so the revealed counts stay visible
					// before the result is scored.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (myCount != droidCount) {
					if (this instanceof ClassicMyHand) {
						if (myCount < droidCount) {
							// I Win!
							LandadexScreen.updateScores(3);

							LandadexScreen.updateScores(5);
							
							// no pick win
							if (!ClassicGameFunctions.myHand.hasPicked) {
								LandadexScreen.updateScores(5);
							}
						} else {
							LandadexScreen.updateScores(0);
							ClassicGameFunctions.droidHand.gameScore += 5;

							// no pick win
							if (!ClassicGameFunctions.droidHand.hasPicked) {
								ClassicGameFunctions.droidHand.gameScore += 5;
								Utils.log("Droid award -> 5: winning without picking" + ClassicGameFunctions.droidHand.gameScore);
							}
							
							Utils.log("Droid award -> 5: winning, cut" + ClassicGameFunctions.droidHand.gameScore);
						}
					} else {
						// computer cut
						ClassicGameFunctions.droidHand.gameScore += 3;
						Utils.log("Droid award -> 3: for cutting" + ClassicGameFunctions.droidHand.gameScore);
			
						if (droidCount < myCount) {
							// computer wins...
							ClassicGameFunctions.droidHand.gameScore += 5;
							Utils.log("Droid award -> 5: cutting & winning" + ClassicGameFunctions.droidHand.gameScore);
						} else {
							// computer cut & lost
							LandadexScreen.updateScores(5);

							// no pick win
							if (!ClassicGameFunctions.myHand.hasPicked) {
								LandadexScreen.updateScores(5);
							}
						}
					}
					// true exactly when the human's count is lower, whichever side cut.
					LandadexScreen.showGameOver(myCount < droidCount);
				} else {
					// draw -> the one who cut loses, the other gets 5 points
					if (this instanceof ClassicMyHand) {
						// I lost, computer gets points
						LandadexScreen.updateScores(0);
						ClassicGameFunctions.droidHand.gameScore += 5;
						Utils.log("Droid award -> 5: human cut & lost" + ClassicGameFunctions.droidHand.gameScore);
						// no pick win
						if (!ClassicGameFunctions.droidHand.hasPicked) {
							ClassicGameFunctions.droidHand.gameScore += 5;
							Utils.log("Droid award -> 5: winning without picking" + ClassicGameFunctions.droidHand.gameScore);
						}
					} else {
						// computer lost
						LandadexScreen.updateScores(5);
						
						// no pick win
						if (!ClassicGameFunctions.myHand.hasPicked) {
							LandadexScreen.updateScores(5);
						}
					}
					
					// On a tie the human wins exactly when the computer cut.
					LandadexScreen.showGameOver(this instanceof ClassicDroidHand);
				}
			}
		}
	}

	public CardSprite remove(CardSprite sprite) {
		spriteList.remove(sprite);
		reorganizeCards(0.5f);
		return sprite;
	}
	
	/**
	 * Up to seven cards are centered 85 apart; for example, 4 cards sit at (595 − 340)/2 + 5 =
	 * 132, then 217, 302 and 387. More cards start at 5 with an integer step of (595 − 5n)/n, so
	 * 10 cards use step 54 and overlap. Each card's z-index is its list position, and its target
	 * is stored in initailX/initialY for playCard.
	 */
	public void reorganizeCards(float fAnimDuration) {
		int length = spriteList.size(); 
		
		// up to 7 there's no overlapping, otherwise spread them overlapping from x=5
		if (length <= 7) {
			int xPosition = (595 - length * 85) / 2 + 5;  
			for (int i = 0; i < length; i++) {
				CardSprite s = spriteList.get(i);
				s.setVisible(true);
				s.setZIndex(i);
				
				s.animate(xPosition, y, fAnimDuration, false);
				s.initailX = xPosition;
				s.initialY = y;
				
				xPosition += 85;
			}
		} else {
			int step = (595 - (length * 5)) / length;  
			int offset = 5;
			for (int i = 0; i < length; i++) {
				CardSprite s = spriteList.get(i);
				s.setVisible(true);
				s.setZIndex(i);
				
				s.animate(offset, y, fAnimDuration, false);
				s.initailX = offset;
				s.initialY = y;
				
				offset += step;
			}
		}
	}
	
	/**
	 * The sprite starts hidden at the deck position, and reorganizeCards makes it visible and
	 * slides it in. With justDealed false the caller must call reorganizeCards later, as
	 * distributeCards does.
	 */
	public CardSprite take(Card card, boolean justDealed) {
		CardSprite sprite = CommonGameFunctions.createSpriteFromCard(card, Constants.DECK_X, Constants.DECK_Y);
		sprite.setVisible(false);
		
		LandadexScreen.addCard(sprite);
			
		spriteList.add(sprite);
		sprite.card.isOnTable = false;
		
		if (justDealed) {
			LandadexScreen.playSound(LandadexScreen.cardDrawSound);
			reorganizeCards(0.5f);
		}
		
		return sprite;
	}
}
