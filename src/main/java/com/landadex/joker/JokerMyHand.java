/*
 * Runs the local player's side of the joker game. It draws cards, either one normal pick or a
 * batch of penalty ("missile") cards, and picks the highest playable card. It also applies the
 * effect of a played card. State is shared through statics: the table's value and colour on
 * LandadexScreen, the droid hand's pendingMissles and chainLength, and the static
 * JokerGameFunctions.myHand. Each path ends by handing the turn on with LandadexScreen.toggleTurn.
 */
package com.landadex.joker;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Color;
import com.landadex.common.LandadexScreen;
import com.landadex.common.TableSprite;
import com.landadex.common.Turn;
import com.landadex.common.Value;

public class JokerMyHand extends JokerHand {

	public JokerMyHand() {
		this.hasPendingAsk = false;
	}

	/**
	 * Returns true at the first card in spriteList that passes isValidMove, and false for an empty
	 * hand or when nothing can be played.
	 */
	private boolean hasValidMove() {
		for (CardSprite sprite : spriteList) {
			Card card = sprite.card;
			if (isValidMove(card)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the valid card with the highest Value ordinal; on a tie the earlier card stays. For
	 * example, valid FIVE then KING gives KING. Returns null when no card is valid.
	 */
	public CardSprite getBestCard() {
		CardSprite bestCard = null;
		for (int i = 0; i < spriteList.size(); i++) {
			CardSprite sprite = spriteList.get(i);
			if (bestCard == null && this.isValidMove(sprite.card)) {
				bestCard = sprite;
			} else if (this.isValidMove(sprite.card)) {
				if (sprite.card.mValue.ordinal() > bestCard.card.mValue.ordinal()) {
					bestCard = sprite;
				}
			}
		}
		return bestCard;
	}

	public void pick(boolean takeMissiles) {
		this.hasPendingPlay = false;
		if (takeMissiles) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop bound and the reset below use the static myHand's pendingMissles,
					// not this object's field. Each draw runs on its own thread, and new draws
					// start 550 ms apart, so cards arrive one by one. In this branch the turn is
					// not passed on.
					for (int i = 0; i < JokerGameFunctions.myHand.pendingMissles; i++) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Card card = LandadexScreen.deck.draw();
								card.dragable = true;
								card.show = true;
								JokerGameFunctions.myHand.take(card, true);
							}
						}).start();
						try {
							Thread.sleep(550);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					JokerGameFunctions.myHand.pendingMissles = 0;
				}
			}).start();
		} else if (this.pendingMissles == 0) {
			// With no penalty pending, the player draws one card. If nothing is then playable the
			// turn goes to the droid; otherwise, after a 500 ms pause, a tip is shown and the
			// table flashes to prompt a play.
			this.hasPendingPlay = false;
			this.hasPicked = true;
			Card card = LandadexScreen.deck.draw();
			card.dragable = true;
			card.show = true;
			this.take(card, true);
			if (!this.hasValidMove()) {
				LandadexScreen.toggleTurn(Turn.DROID, false);
			} else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LandadexScreen.tipsManager
						.showTip("tap_table", LandadexScreen.cutterSprite.getX() - 80, LandadexScreen.table.getY()
								+ (LandadexScreen.table.getHeight() / 3));
				TableSprite.flashTable = true;
				LandadexScreen.table.flash();
			}
		} else {
			// A penalty is pending and the player chose to draw, so all pending cards are taken
			// and then the turn passes to the droid.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < JokerGameFunctions.myHand.pendingMissles; i++) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Card card = LandadexScreen.deck.draw();
								card.dragable = true;
								card.show = true;
								JokerGameFunctions.myHand.take(card, true);
							}
						}).start();
						try {
							Thread.sleep(550);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					JokerGameFunctions.myHand.pendingMissles = 0;
					LandadexScreen.toggleTurn(Turn.DROID, false);
				}
			}).start();
		}
	}

	public void play(CardSprite card) {
		TableSprite.flashTable = false;
		Card played = card.card;
		// The droid's chain ends once the player plays.
		JokerGameFunctions.droidHand.chainLength = 0;
		this.playCard(card);
		if (!LandadexScreen.gameOver) {
			// Update score
			LandadexScreen.updateScores(this.chainLength * 1);
			// Missile cards add their weight to the score. If the weight covers this hand's
			// pending count, the count moves to the droid. Otherwise the player keeps the
			// remainder and draws it: pending 5 with weight 2 leaves 3 drawn, and the droid gets
			// 0.
			if (played.mValue == Value.TWO || played.mValue == Value.THREE || played.mValue == Value.JOKER) {
				LandadexScreen.updateScores(played.getMissleWeight());
				if (this.pendingMissles == 0 || this.pendingMissles <= played.getMissleWeight()) {
					JokerGameFunctions.droidHand.pendingMissles = played.getMissleWeight();
					this.pendingMissles = 0;
				} else {
					this.pendingMissles -= played.getMissleWeight();
					this.pick(true);
					JokerGameFunctions.droidHand.pendingMissles = 0;
				}
			}
			if (played.mValue == Value.ACE) {
				// An ace of spades played against a pending penalty cancels it, clears the table
				// value and colour, and passes the turn. Any other ace opens the ask choice,
				// scores 1 (plus 2 more if one card remains) and keeps the turn.
				if (played.mColor == Color.SPADE && this.pendingMissles != 0) {
					this.pendingMissles = 0;
					LandadexScreen.valueOnTable = null;
					LandadexScreen.colorOnTable = null;
					LandadexScreen.toggleTurn(Turn.DROID, false);
				} else {
					LandadexScreen.showAskSprites();
					LandadexScreen.updateScores(1);
					if (spriteList.size() == 1) {
						LandadexScreen.updateScores(2);
					}
					JokerGameFunctions.myHand.hasPendingAsk = true;
					LandadexScreen.toggleTurn(Turn.MYTURN, false);
				}

			} else {
				LandadexScreen.valueOnTable = card.card.mValue;
				LandadexScreen.colorOnTable = card.card.mColor;
				// Eights and jacks keep the turn and grow chainLength, which is scored on the next
				// play. Any other card resets the chain.
				if (played.mValue == Value.EIGHT || played.mValue == Value.JACK) {
					LandadexScreen.tipsManager.showTip("stringing_cards", card.getX() + 20, card.getY() + 20);
					this.chainLength += 1;
					LandadexScreen.toggleTurn(Turn.MYTURN, false);
				} else {
					this.chainLength = 0;
					LandadexScreen.toggleTurn(Turn.DROID, false);
				}
			}
		}
	}

}
