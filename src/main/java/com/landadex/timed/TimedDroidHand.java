/*
 * Runs the computer player in timed mode. Play asks getBestCard for the highest-valued card that
 * isValidMove accepts. If there is one, takeAction plays it, scores it, updates the table and
 * passes the turn. If not, Play draws a card and plays it after 550 ms on a new thread when it
 * fits. An eight or jack keeps the turn with the droid and sets hasPendingTopUp, which shortens
 * the next wait.
 */
package com.landadex.timed;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Color;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Turn;
import com.landadex.common.Value;

import java.util.ArrayList;

public class TimedDroidHand extends TimedHand {

	private boolean hasPendingTopUp = false;

	/**
	 * Scores each suit in the hand and returns the highest. Every card adds 1, and cards other
	 * than aces and twos also add getWeight(). _values is filled at each constant's ordinal, so
	 * card.mColor.ordinal() finds the right entry. Ties go to the lower ordinal because only a
	 * strictly greater count replaces the result.
	 */
	private Color getBestAskColor() {
		if (spriteList.isEmpty())
			return null;
		if (spriteList.size() == 1) {
			return spriteList.get(0).card.mColor;
		}

		ArrayList<Color> _values = new ArrayList<Color>();
		Color result = Color.HEART;
		int maxCount = 0;
		for (Color c : Color.values()) {
			// count lives on the shared enum constants and keeps its value between calls, so it is
			// zeroed first.
			c.count = 0;
			_values.add(c.ordinal(), c);
		}

		// aces and twos count once, other cards add their weight to the suit
		for (int i = 0; i < spriteList.size(); i++) {
			CardSprite cardSprite = spriteList.get(i);
			Card card = cardSprite.card;

			Color color = _values.get(card.mColor.ordinal());

			if (card.mValue != Value.ACE && card.mValue != Value.TWO)
				color.count += card.getWeight();
			color.count++;
		}

		for (int i = 0; i < _values.size(); i++) {
			Color curr = _values.get(i);
			if (curr.count > maxCount) {
				result = curr;
				maxCount = curr.count;
			}
		}

		return result;
	}

	private CardSprite getBestCard() {
		try {
			// Waits half a second when a chain is running and one second otherwise, then clears
			// the chain flag.
			Thread.sleep((hasPendingTopUp) ? 500 : 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		CardSprite prevSprite = null;
		if (hasPendingTopUp)
			hasPendingTopUp = false;

		// Keeps the first valid card and replaces it only with a valid card of strictly higher
		// Value ordinal, so the result is null when no card is valid.
		for (int i = 0; i < spriteList.size(); i++) {
			CardSprite sprite = spriteList.get(i);
			if (prevSprite == null && isValidMove(sprite.card))
				prevSprite = sprite;
			else if (isValidMove(sprite.card) && sprite.card.mValue.ordinal() > prevSprite.card.mValue.ordinal())
				prevSprite = sprite;
		}

		return prevSprite;
	}

	@Override
	public void revealCards() {
	}

	private void takeAction(CardSprite sprite) {
		playCard(sprite);

		if (!LandadexScreen.gameOver) {
			// Uses the chain length from before this card updates it. The first card adds 0, and
			// the third card of a chain, after two eights or jacks, adds 2 * 2 = 4.
			gamePoints += 2 * chainLength;
			if (sprite.card.mValue == Value.TWO) {
				TimedGameFunctions.myHand.hasPendingMissileHit = true;
				LandadexScreen.playSound(LandadexScreen.misileSound);
				gamePoints += 4;
			}
			if (sprite.card.mValue == Value.ACE) {
				if (getBestAskColor() != null) {
					LandadexScreen.playSound(LandadexScreen.askerSound);
					LandadexScreen.registerCardRequest(getBestAskColor(), false);
					gamePoints += 2;
				}
			} else {
				LandadexScreen.valueOnTable = sprite.card.mValue;
				LandadexScreen.colorOnTable = sprite.card.mColor;
			}

			if (sprite.card.mValue == Value.EIGHT || sprite.card.mValue == Value.JACK) {
				chainLength += 1;
				hasPendingTopUp = true;
				LandadexScreen.toggleTurn(Turn.DROID, false);
			} else {
				chainLength = 0;
				LandadexScreen.toggleTurn(Turn.MYTURN, false);
			}

		}
	}

	@Override
	public void Play() {

		TimedGameFunctions.myHand.chainLength = 0;
		if (!LandadexScreen.gameOver) {
			CardSprite sprite = getBestCard();
			if (sprite != null) {

				takeAction(sprite);
			} else {

				Card card = LandadexScreen.deck.draw();
				card.show = true;
				card.dragable = false;
				final CardSprite cSprite = take(card, true);

				// A pending missile hit means the drawn card is not played: a second card is drawn
				// after 550 ms on another thread, the flag is cleared and the turn passes.
				if (!hasPendingMissileHit) {

					if (isValidMove(card)) {

						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(550);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								TimedGameFunctions.droidHand.takeAction(cSprite);
							}
						}).start();

					} else {

						LandadexScreen.toggleTurn(Turn.MYTURN, false);

					}
				} else {

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(550);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							Card card = LandadexScreen.deck.draw();
							card.show = true;
							card.dragable = false;
							TimedGameFunctions.droidHand.take(card, true);
						}
					}).start();

					hasPendingMissileHit = false;
					LandadexScreen.toggleTurn(Turn.MYTURN, false);
				}

			}
		}
	}

}
