/*
 * Human side of the timed mode. pick() draws from LandadexScreen.deck and decides whether the turn
 * passes, while play() runs the shared TimedHand.playCard, awards seconds through
 * TimedGameFunctions and hands the turn on with LandadexScreen.toggleTurn. Both methods also touch
 * state of TimedGameFunctions.droidHand, its chainLength and hasPendingMissileHit.
 */
package com.landadex.timed;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.LandadexScreen;
import com.landadex.common.TableSprite;
import com.landadex.common.Turn;
import com.landadex.common.Value;

public class TimedMyHand extends TimedHand {

	// The human plays by touch (CardSprite, TableSprite, AskSprite).
	@Override
	public void Play() {
	}

	// The human's cards are face up already.
	@Override
	public void revealCards() {
	}

	private boolean hasValidMove() {
		// Stops at the first playable card, so the cost is at most one isValidMove call per card.
		for (CardSprite cardSprite : spriteList) {
			if (isValidMove(cardSprite.card)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Draws two cards when a two is pending, else one, and returns that number.
	 */
	public int pick() {
		hasPendingPlay = false;
		hasPicked = true;
		int piccedCardsCount = hasPendingMissileHit ? 2 : 1;
		// The first card is drawn on the calling thread; a second one follows on a worker thread
		// 550 ms later, so the two draws appear one after the other.
		Card c = LandadexScreen.deck.draw();
		c.dragable = true;
		c.show = true;
		take(c, true);

		switch (piccedCardsCount) {
			case 2:
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(550);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						Card c = LandadexScreen.deck.draw();
						c.dragable = true;
						c.show = true;
						TimedGameFunctions.myHand.take(c, true);
					}
				}).start();
				// Cleared here so the next pick counts one card again.
				hasPendingMissileHit = false;

				// The turn passes to the droid at once, before the delayed second card arrives.
				LandadexScreen.toggleTurn(Turn.DROID, false);
				break;

			case 1:
				// The check covers the whole hand including the card just drawn; with nothing
				// playable the turn passes after 400 ms with the forfeit tip, otherwise the
				// calling thread waits 500 ms and the table flashes to invite a play.
				if (!hasValidMove()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(400);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							LandadexScreen.toggleTurn(Turn.DROID, false);

							LandadexScreen.tipsManager.showTip("you_forfeit", 20, 360);
						}
					}).start();
				} else {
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

	/**
	 * Scores like the droid in the timed mode, each point also being a second on the clock.
	 */
	public void play(CardSprite sprite) {
		// A card is being played, so the table stops flashing.
		TableSprite.flashTable = false;

		Card c = sprite.card;
		// The droid's chain ends once the human plays.
		TimedGameFunctions.droidHand.chainLength = 0;

		playCard(sprite);
		// playCard may end the game, by an emptied hand or a cutter; then no time is awarded and
		// the turn stays put.
		if (!LandadexScreen.gameOver) {
			// The chain counted before this card is paid: after an eight and a jack, chainLength
			// is 2, so the next card earns 4 seconds.
			TimedGameFunctions.awardTime(2 * chainLength);

			if (c.mValue == Value.TWO) {
				TimedGameFunctions.awardTime(4);
				// With this set, the droid's isValidMove accepts only a two.
				TimedGameFunctions.droidHand.hasPendingMissileHit = true;
			}

			if (c.mValue == Value.ACE) {
				LandadexScreen.showAskSprites();

				// An ace earns 2, or 6 when it leaves a single card.
				TimedGameFunctions.awardTime(2);

				// ace played with a single card left
				if (spriteList.size() == 1) {
					TimedGameFunctions.awardTime(4);
				}

				hasPendingAsk = true;
				LandadexScreen.toggleTurn(Turn.MYTURN, false);
			} else {
				// Only non-ace cards set the table value and suit; after an ace these wait for the
				// suit choice.
				LandadexScreen.valueOnTable = sprite.card.mValue;
				LandadexScreen.colorOnTable = sprite.card.mColor;

				// An eight or jack keeps the turn and lengthens the chain.
				if (c.mValue == Value.EIGHT || c.mValue == Value.JACK) {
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
