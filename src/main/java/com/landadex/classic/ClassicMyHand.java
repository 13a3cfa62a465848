/*
 * Adds the human player's moves to ClassicHand: finding a playable card, drawing on request and
 * playing a chosen card. Score changes go through LandadexScreen, and each action passes the turn
 * to the computer or keeps it.
 */
package com.landadex.classic;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.LandadexScreen;
import com.landadex.common.TableSprite;
import com.landadex.common.Turn;
import com.landadex.common.Value;

public class ClassicMyHand extends ClassicHand {
	
	public ClassicMyHand() {
		hasPendingAsk = false;
	}
	
	private boolean hasValidMove() {
		for (CardSprite cardSprite : spriteList) {
			if (isValidMove(cardSprite.card)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the valid card with the highest Value ordinal, keeping the earliest on ties, or null
	 * when no card is valid.
	 */
	public CardSprite getBestCard() {
		CardSprite bestSprite = null;
		
		for (int i = 0; i < spriteList.size(); i++) {
			CardSprite cardSprite = spriteList.get(i);

			if ((bestSprite == null && isValidMove(cardSprite.card)) || 
				(isValidMove(cardSprite.card) && cardSprite.card.mValue.ordinal() > bestSprite.card.mValue.ordinal())) {
				
				bestSprite = cardSprite;
			} 
		}
		
		return bestSprite;
	}
	
	/**
	 * Draws one card, or two when a TWO is pending, and returns how many were drawn.
	 */
	public int pick() {
		hasPendingPlay = false;
		hasPicked = true;
		int piccedCardsCount = hasPendingMissileHit ? 2 : 1;
		Card c = LandadexScreen.deck.draw();
		c.dragable = true;
		c.show = true;
		take(c, true);

		switch (piccedCardsCount) {
			case 2:
				// The second card is drawn on its own thread after 550 ms so the first can finish
				// arriving, while the turn passes to the computer at once.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(550); // wait for the first arriving 
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						Card c = LandadexScreen.deck.draw();
						c.dragable = true;
						c.show = true;
						ClassicGameFunctions.myHand.take(c, true);
					}
				}).start();
				hasPendingMissileHit = false;
				
				LandadexScreen.toggleTurn(Turn.DROID, false);
				break;
				
			case 1:
				// If the single draw still leaves no valid move, the turn passes after 400 ms.
				// Otherwise this thread sleeps 500 ms and then flashes the table as a hint to
				// play.
				if (!hasValidMove()) {
					new Thread(new Runnable()  {
						@Override
						public void run() {
							try {
								Thread.sleep(400); // wait for cards to arrive...
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							LandadexScreen.toggleTurn(Turn.DROID, false);

							LandadexScreen.tipsManager.showTip("you_forfeit", 20, 360);

						}
					}).start();
				} else {
					// do we have valid move now? let's sleep to wait for 
					// the last card to arrive to the hand, then flash it...
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					TableSprite.flashTable = true;
					LandadexScreen.table.flash();
					LandadexScreen.tipsManager.showTip("tap_table", LandadexScreen.cutterSprite.getX() - 80, LandadexScreen.table.getY() + (LandadexScreen.table.getHeight() / 3));
				} 
				break;

			default:
				break;
		}
		
		return piccedCardsCount;
	}
	
	public void play(CardSprite sprite) {
		TableSprite.flashTable = false;

		Card c = sprite.card;
		// Any human play breaks the computer's chain.
		ClassicGameFunctions.droidHand.chainLength = 0;

		playCard(sprite);
		if (!LandadexScreen.gameOver) { // game not finished by the card effect
			// Chain bonus taken before this card updates chainLength; for example, two earlier
			// EIGHT or JACK plays give 2 points.
			LandadexScreen.updateScores(1 * chainLength);
			
			if (c.mValue == Value.TWO) {
				LandadexScreen.updateScores(2);
				ClassicGameFunctions.droidHand.hasPendingMissileHit = true;
			}
			
			// An ACE leaves the table value and color unchanged here, shows the choices and keeps
			// the turn so the human can name a color. Playing down to one card earns 2 more
			// points.
			if (c.mValue == Value.ACE) {
				LandadexScreen.showAskSprites();
	
				LandadexScreen.updateScores(1);

				// nieopalony
				if (spriteList.size() == 1) {
					LandadexScreen.updateScores(2);
				}
				
				ClassicGameFunctions.myHand.hasPendingAsk = true;
				LandadexScreen.toggleTurn(Turn.MYTURN, false);
			} else {
				LandadexScreen.valueOnTable = sprite.card.mValue; 
				LandadexScreen.colorOnTable = sprite.card.mColor;
				
				// EIGHT or JACK extends the chain and keeps the turn; any other card resets the
				// chain and passes the turn.
				if (c.mValue == Value.EIGHT || c.mValue == Value.JACK) {
					// extra shot if we have such card!
					LandadexScreen.tipsManager.showTip("stringing_cards", sprite.getX() + 20, sprite.getY() + 20);
					chainLength++;
					LandadexScreen.toggleTurn(Turn.MYTURN, false);
				} else {
					chainLength = 0;
					LandadexScreen.toggleTurn(Turn.DROID, false);
				}
			}
			
		}
	}
}
