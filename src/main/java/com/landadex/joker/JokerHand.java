/*
 * Base hand for the Joker game, extended by the human and droid hands. Holds the hand's card
 * sprites and per-hand flags. isValidMove checks a card against the table's colour and value and
 * the hand's pendingMissles. playCard moves a card onto the table pile and settles scoring when
 * the hand empties or a cutter is played. take and remove add or drop sprites and re-lay the hand
 * through reorganizeCards. Human points go through LandadexScreen.updateScores, while droid points
 * go into droidHand.gameScore.
 */
package com.landadex.joker;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Color;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.Constants;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Utils;
import com.landadex.common.Value;

import java.util.ArrayList;

public class JokerHand {

	public int y = 0; // Y Position of cards for this hand
	public int chainLength = 0;
	public int gameScore = 0;
	/**
	 * While non-zero, isValidMove accepts only twos, threes, jokers and the ace of spades.
	 */
	public int pendingMissles = 0;
	public boolean hasPendingPlay = false;
	public boolean hasPendingAsk = false;
	public boolean hasPicked = false; // If hand has picked a card
	public ArrayList<CardSprite> spriteList = new ArrayList<CardSprite>();

	public void flashCards() {
		for (int i=0 ; i<spriteList.size() ; i++) {
			spriteList.get(i).glow();
		}
	}
	
	/**
	 * Sums the weights of every non-cutter card, and an empty hand counts 0. Lower counts win when
	 * a cutter ends the game.
	 */
	public int getCount() {
		Card currCard;
		int count = 0;
		for (int i=0 ; i<spriteList.size() ; i++) {
			currCard = spriteList.get(i).card;
			if (currCard.isCutter()) continue;
			count += currCard.getWeight();
		}
		return count;
	}

	public boolean isValidMove(Card card) {
		// With nothing on the table, any card may lead, except that the droid may not lead a
		// joker. A cutter may lead only while the count is at most 30.
		if (LandadexScreen.colorOnTable == null && LandadexScreen.valueOnTable == null) { 
			if (card.isCutter()) {
				// Cutting is only allowed while the hand counts at most 30
				return (getCount() <= 30);
			} else { /* Enemy Hand? */
				if (this instanceof JokerDroidHand) {
					if (card.mValue == Value.JOKER) return false;
				}
				return true;
			}
		}
		
		// If I am asked to play
		if (pendingMissles != 0) {
			if (card.mValue == Value.TWO || 
					card.mValue == Value.THREE ||
					card.mValue == Value.JOKER ||
					(card.mValue == Value.ACE && card.mColor == Color.SPADE)) {
			
				// The ace of spades always answers. A two, three or joker must fit the BLACK or
				// RED group on the table. If the table colour is a single suit, the check falls
				// through to the rules below.
				if (card.mValue == Value.ACE) {
					return true;
				} else if (LandadexScreen.colorOnTable == Color.BLACK) {
					return (card.mColor == Color.SPADE ||
							card.mColor == Color.CLUB ||
							card.mValue == Value.JOKER);
				} else if (LandadexScreen.colorOnTable == Color.RED) {
					return (card.mColor == Color.HEART ||
							card.mColor == Color.DIAMOND ||
							card.mValue == Value.JOKER);
				}
			} else {
				return false;
			}
		}

		/* If current card is JOKER */
		boolean retValue;
		// A black joker fits spades, clubs or a joker, and a red joker fits hearts, diamonds or a
		// joker. A joker of any other colour fits only a joker.
		if (card.mValue == Value.JOKER) {
			retValue = false;
			if (card.mColor == Color.BLACK) {
				retValue = (LandadexScreen.colorOnTable == Color.SPADE ||
						LandadexScreen.colorOnTable == Color.CLUB ||
						LandadexScreen.valueOnTable == Value.JOKER);
			} else if (card.mColor == Color.RED) {
				retValue = (LandadexScreen.colorOnTable == Color.HEART ||
						LandadexScreen.colorOnTable == Color.DIAMOND ||
						LandadexScreen.valueOnTable == Value.JOKER);
			} else {
				retValue = (LandadexScreen.valueOnTable == Value.JOKER);
			}
			return retValue;
		} 
		// Cutter matching the table: allowed while the hand counts at most 25
		else if (card.isCutter() && (LandadexScreen.valueOnTable == card.mValue
				|| LandadexScreen.colorOnTable == card.mColor)) {
			return (getCount() <= 25); 
		}

		// An ace is always allowed. On an ace, the card's suit must equal the table colour.
		// Otherwise the card needs a matching value or colour, or, for a group colour, either suit
		// of that group. For example, with RED and no value, a heart five is accepted.
		if (card.mValue == Value.ACE) {
			// Aces are always valid here
		}
		else if (LandadexScreen.valueOnTable == Value.ACE) {
			if (card.mColor != LandadexScreen.colorOnTable)
				return false;
		} else if (LandadexScreen.valueOnTable != card.mValue
				&& LandadexScreen.colorOnTable != card.mColor) {
			if (LandadexScreen.colorOnTable == Color.BLACK) {
				retValue = (card.mColor == Color.SPADE || card.mColor == Color.CLUB);
			} else if (LandadexScreen.colorOnTable == Color.RED) {
				retValue = (card.mColor == Color.HEART ||
						card.mColor == Color.DIAMOND);
			} else {
				retValue = false;
			}
			return retValue;
		}
		
		return true;
	}

	public void playCard(CardSprite cs) {
		Card card = cs.card;

		/* If ask sprites are showing and the card is not an ace */
		if (card.mValue != Value.ACE && LandadexScreen.askSpritesShowing) {
			LandadexScreen.removeAskSprites();
		}

		CardSprite newCardSprite;
		// A face-down card, such as a droid card, is swapped for a new face-up sprite at its home
		// slot before it moves.
		if (card.show) { /* Card is already face up */
			newCardSprite = cs;
		}
		else {
			card.show = true;
			newCardSprite = CommonGameFunctions.createSpriteFromCard(
					card, cs.initailX, cs.initialY);
			// replace card sprite 
			LandadexScreen.removeCard(cs);
			LandadexScreen.addCard(newCardSprite);
		}

		card.dragable = false;
		card.isOnTable = true;
		// Random rotation for the card on the table
		newCardSprite.setRotation((int)(Math.random() * 360));
		// Raising the scene's highest z-index puts this card on top of the table pile.
		newCardSprite.setZIndex(++LandadexScreen.scene.highestZ);

		try {
			LandadexScreen.scene.sortChildren();
		} catch (Exception e) {
			Utils.log("Error while sorting...");
		}
		
		//Animate the card to the table
		newCardSprite.animate(Constants.CARD_ON_TABLE_X,Constants.CARD_ON_TABLE_Y,1.0f,true);
		LandadexScreen.scene.spriteList.add(newCardSprite);
		remove(cs);
		LandadexScreen.playSound(LandadexScreen.cardDropSound);
		
		// An emptied hand wins at once: 5 points, plus 5 more if that side never picked.
		if (spriteList.isEmpty()) {
			LandadexScreen.gameOver=true;
			if (this instanceof JokerMyHand) {
				LandadexScreen.updateScores(5);
				/* Bonus for winning without picking */
				if (!JokerGameFunctions.myHand.hasPicked) {
					LandadexScreen.updateScores(5);
				}
			} else {
				/* Droid is winning here */
				if (!JokerGameFunctions.droidHand.hasPicked) {
					JokerGameFunctions.droidHand.gameScore += 5;
					Utils.log("Droid award -> 5: winning without picking" + JokerGameFunctions.droidHand.gameScore);
				}
				JokerGameFunctions.droidHand.gameScore += 5;
				Utils.log("Droid award -> 5: winning" + JokerGameFunctions.droidHand.gameScore);
			}
			LandadexScreen.showGameOver(this instanceof JokerMyHand);
		}
		
		// A cutter ends the game unless an emptied hand already did. The droid's cards are
		// revealed and both counts compared. The sleep blocks the calling thread for 1.5 s.
		if (card.isCutter()) {
			/* check if game already over */
			if (!LandadexScreen.gameOver) {
				LandadexScreen.gameOver = true;
				LandadexScreen.playSound(LandadexScreen.cutterSound);

				JokerGameFunctions.droidHand.revealCards();
				LandadexScreen.showCounts();
				
				int myScore = JokerGameFunctions.myHand.getCount();
				int dealerScore = JokerGameFunctions.droidHand.getCount();

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// A lower count wins. For example, a human cutting with 12 against 20 gets 3 for
				// the cut, 5 for the win, and 5 more if they never picked. The droid gets its 3
				// for cutting even when it then loses.
				if (myScore != dealerScore) {
					if (this instanceof JokerMyHand) {
						if (myScore < dealerScore) {
							LandadexScreen.updateScores(3); // +3 cut
							LandadexScreen.updateScores(5); // Win
							/* Bonus for winning without picking */
							if (!JokerGameFunctions.myHand.hasPicked) {
								LandadexScreen.updateScores(5);
							}
						} else {
							LandadexScreen.updateScores(0); // Loose
							JokerGameFunctions.droidHand.gameScore += 5;
							if (!JokerGameFunctions.droidHand.hasPicked) {
								JokerGameFunctions.droidHand.gameScore += 5;
								Utils.log("Droid award -> 5: winning without picking"
										+ JokerGameFunctions.droidHand.gameScore);
							}
							Utils.log("Droid award -> 5: winning, cut" + JokerGameFunctions.droidHand.gameScore);
						}
					} else {
						/* Droid Dropped the cutter */
						JokerGameFunctions.droidHand.gameScore += 3; // +3 cut
						Utils.log("Droid award -> 3: for cutting"
								+ JokerGameFunctions.droidHand.gameScore);
						if (dealerScore < myScore) {
							JokerGameFunctions.droidHand.gameScore += 5; // Win
							Utils.log("Droid award -> 5: cutting & winning"
									+ JokerGameFunctions.droidHand.gameScore);
						} else {
							LandadexScreen.updateScores(5); // I won
							/* Bonus for winning without picking */
							if (!JokerGameFunctions.myHand.hasPicked) {
								LandadexScreen.updateScores(5);
							}
						}
					}
					// The argument is true when the human's count is lower.
					LandadexScreen.showGameOver(myScore < dealerScore); 
				} else {
					/* Both scores match ==> cutting loser */
					/* The player who didn't drop the cutter is the winner */
					if (this instanceof JokerMyHand) {
						LandadexScreen.updateScores(0); // I cut & lost
						JokerGameFunctions.droidHand.gameScore += 5; // Droid wins
						Utils.log("Droid award -> 5: human cut & lost"
								+ JokerGameFunctions.droidHand.gameScore);
						if (!JokerGameFunctions.droidHand.hasPicked) {
							JokerGameFunctions.droidHand.gameScore += 5;
							Utils.log("Droid award -> 5: winning without picking"
									+ JokerGameFunctions.droidHand.gameScore);
						}
					} else {
						LandadexScreen.updateScores(5); // I won
						/* Bonus for winning without picking */
						if (!JokerGameFunctions.myHand.hasPicked) {
							LandadexScreen.updateScores(5);
						}
					}
					LandadexScreen.showGameOver((this instanceof JokerDroidHand)); 
				}
			}
		}
	}

	/**
	 * Every removal re-lays the remaining cards over 0.5 s.
	 */
	public CardSprite remove(CardSprite sprite) {
		spriteList.remove(sprite);
		// reorganize cards
		reorganizeCards(0.5f);
		return sprite;
	}

	/**
	 * Up to 7 cards are centred 85 apart inside a width of 595. With 3 cards the first x is
	 * (595-255)/2+5 = 175, and with 7 it is 5. Above 7 the step is 595 divided by the count, using
	 * integer division, so 10 cards sit 59 apart and overlap. Z-index i draws later cards over
	 * earlier ones. initailX and initialY record each home slot, which playCard uses.
	 */
	public void reorganizeCards(float duration) {
		int cardWidth = 85;
		int maxX = 595;
		int numCards = spriteList.size();

		if (numCards <= 7) {
			int normalStartX = (( maxX - numCards * cardWidth ) / 2) + 5;
			int currentStartX = normalStartX;
			int i = 0;
			for (i = 0 ; i < numCards ; i++) {
				CardSprite sprite = spriteList.get(i);
				sprite.setVisible(true);
				sprite.setZIndex(i);
				sprite.animate(currentStartX,y,duration,false);
				sprite.initailX = currentStartX;
				sprite.initialY = y;
				currentStartX += cardWidth;
			}
		} else {
			int currentStartX = 5;
			int diff = maxX / numCards;
			int i = 0;
			
			for (i = 0 ; i < numCards ; i++) {
				CardSprite sprite = spriteList.get(i);
				sprite.setVisible(true);
				sprite.setZIndex(i);
				sprite.animate(currentStartX,y,duration,false);
				sprite.initailX = currentStartX;
				sprite.initialY = y;
				currentStartX += diff;
			}
		}
	}

	/**
	 * The sprite starts hidden at the deck position, and only reorganizeCards makes it visible and
	 * animates it into place. With rearrange false, the caller must lay out the hand itself, as
	 * distributeCards does.
	 */
	public CardSprite take(Card card, boolean rearrange) {
		// Create card sprite and put it at the position of the deck
		CardSprite newCardSprite = CommonGameFunctions.createSpriteFromCard(
				card,Constants.DECK_X,Constants.DECK_Y);
		newCardSprite.setVisible(false);
		LandadexScreen.addCard(newCardSprite);
		spriteList.add(newCardSprite);
		newCardSprite.card.isOnTable = false;
		// reorganize cards		
		if (rearrange) {
			LandadexScreen.playSound(LandadexScreen.cardDrawSound);
			reorganizeCards(0.5f);
		}
		return newCardSprite;
	}
}
