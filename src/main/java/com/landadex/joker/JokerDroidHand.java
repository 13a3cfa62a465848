/*
 * The computer player's hand. Play is the entry point: it draws pending missile cards on
 * background threads, or plays the highest valid card chosen by getBestCard through takeAction, or
 * draws one hidden card and plays it if it is valid. takeAction updates the score, moves missile
 * counts between this hand and JokerGameFunctions.myHand, sets the value and colour on the table,
 * and passes the turn with toggleTurn, except after an EIGHT or JACK, when the droid plays again.
 * revealCards swaps the hidden sprites for face-up ones.
 */
package com.landadex.joker;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Color;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.CustomScene;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Turn;
import com.landadex.common.Utils;
import com.landadex.common.Value;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class JokerDroidHand extends JokerHand {

	/**
	 * Set when an EIGHT or JACK keeps the turn; it shortens the next think delay in getBestCard
	 * from 1000 to 500 ms and is cleared there.
	 */
	private boolean hasPendingTopUp = false;

	/**
	 * Returns null for an empty hand and the card's own colour for a single card. Otherwise every
	 * card adds 1 to its colour's count, and cards other than ACE, TWO and JOKER also add their
	 * weight. The first colour with a strictly greater count wins, so ties go to the lower
	 * ordinal, and HEART stays only if no count exceeds 0.
	 */
	private Color getBestAskColor() {
		Color askColor = null;

		if (spriteList.isEmpty()) {
			askColor = null;
		} else {

			// start with default color as Hearts
			askColor = Color.HEART;

			if (spriteList.size() == 1) {
				askColor = spriteList.get(0).card.mColor;
			} else {
				ArrayList<Color> colorStats = new ArrayList<Color>();

				// initialize all counts with 0
				for (Color c : Color.values()) {
					// The counts live on the shared Color constants, so they are reset before each
					// tally; the list is indexed by ordinal so that a card's colour ordinal finds
					// its entry.
					c.count = 0;
					colorStats.add(c.ordinal(), c);
				}

				for (int i = 0; i < spriteList.size(); i++) {
					Card hiddenCard = spriteList.get(i).card;
					Color colorObj = colorStats
							.get(hiddenCard.mColor.ordinal());
					if (hiddenCard.mValue != Value.ACE
							&& hiddenCard.mValue != Value.TWO
							&& hiddenCard.mValue != Value.JOKER
							) {
						colorObj.count += hiddenCard.getWeight(); // add weight
					}
					colorObj.count++; // add 1
				}
				int maxCount = 0;
				for (int i = 0; i < colorStats.size(); i++) {

					Color colorObj = colorStats.get(i);
					if (colorObj.count > maxCount) {
						maxCount = colorObj.count;
						askColor = colorObj;
					}

				}
			}

			// check for black ( spades or clubs ))
			if (askColor == Color.BLACK) {
				if (Math.random() < .5) {
					askColor = Color.SPADE;
				} else
					askColor = Color.CLUB;
			}

			if (askColor == Color.RED) {
				if (Math.random() < .5) {
					askColor = Color.DIAMOND;
				} else
					askColor = Color.HEART;
			}
		}

		return askColor;
	}

	/**
	 * Blocks the calling thread for the think delay, then returns the valid card with the highest
	 * Value ordinal; an earlier card wins a tie, and null means no valid move.
	 */
	private CardSprite getBestCard() {
		
		try {
			Thread.sleep(hasPendingTopUp ? 500:1000); // let the game
														// think like a
														// human:)
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		hasPendingTopUp = false;
		
		CardSprite bestCard = null;

		// pick the valid card with the highest value
		for (int i = 0; i < spriteList.size(); i++) {
			CardSprite cardSprite = spriteList.get(i);
			if (((bestCard == null && isValidMove(cardSprite.card)) || (isValidMove(cardSprite.card) && cardSprite.card
					.mValue.ordinal() > bestCard.card.mValue.ordinal()))) {
				bestCard = cardSprite;
			}
		}

		return bestCard;
	}

	private void takeAction(final CardSprite bestCard) {
		playCard(bestCard);
		if (!LandadexScreen.gameOver) {
			// chainLength counts consecutive EIGHT/JACK plays, so this bonus grows along a chain
			// and adds nothing when chainLength is 0.
			gameScore += 1 * chainLength;
			final Card card = bestCard.card;
			if (card.mValue == Value.TWO
					|| card.mValue == Value.THREE
					|| card.mValue == Value.JOKER
					) {
				LandadexScreen.playSound(LandadexScreen.misileSound);
				gameScore += card.getWeight();
				// If the droid owes more missiles than the card cancels, the debt shrinks and
				// Play(true) draws the rest; for example, 4 owed and a weight of 2 leave 2 to
				// draw. Otherwise the card's missile weight passes to the player's hand and the
				// droid's debt is cleared.
				if (pendingMissles != 0
						&& pendingMissles > card.getMissleWeight()) {
					pendingMissles -= card.getMissleWeight();
					Play(true);
					JokerGameFunctions.myHand.pendingMissles = 0;
				} else {
					JokerGameFunctions.myHand.pendingMissles = card
							.getMissleWeight();
					pendingMissles = 0;
				}
			}

			if (card.mValue == Value.ACE) {
				// An ace of spades cancels owed missiles and clears the table's value and colour;
				// any other ace asks for the colour chosen by getBestAskColor and scores 1 point.
				if (card.mColor == Color.SPADE && pendingMissles != 0) {
					pendingMissles = 0;
					LandadexScreen.valueOnTable = null;
					LandadexScreen.colorOnTable = null;

				} else if (getBestAskColor() != null) {
					LandadexScreen.playSound(LandadexScreen.askerSound);
					LandadexScreen.registerCardRequest(getBestAskColor(), false);
					gameScore++;
					Utils.log("Droid awarded " + 1
							+ " points for asker: -> " + gameScore);
				}
			} else {
				LandadexScreen.valueOnTable = bestCard.card.mValue;
				LandadexScreen.colorOnTable = bestCard.card.mColor;
			}

			// After an EIGHT or JACK the droid keeps the turn with a longer chain and a shorter
			// delay; any other card resets the chain and hands the turn to the player.
			if (card.mValue == Value.EIGHT
					|| bestCard.card.mValue == Value.JACK) {
				chainLength++;
                hasPendingTopUp = true;
				LandadexScreen.toggleTurn(Turn.DROID,false);

			} else {
				chainLength = 0;
				LandadexScreen.toggleTurn(Turn.MYTURN,false);
			}

		}
	}
	
	/**
	 * Resets the player's chain first. With drawMissiles set, a background thread starts one
	 * drawing thread every 550 ms for each owed missile, each drawing a hidden, non-draggable
	 * card. It then zeroes the debt and passes the turn; the loop bound re-reads pendingMissles on
	 * every pass.
	 */
	public void Play(final boolean drawMissiles) {
		
		JokerGameFunctions.myHand.chainLength = 0;
		if (!LandadexScreen.gameOver) {

			if (drawMissiles) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < JokerGameFunctions.droidHand.pendingMissles; i++) {
							// take a card in separate thread
							try {
								Thread.sleep(550);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							new Thread(new Runnable() {

								@Override
								public void run() {
									// just take a card in this
									// thread
									Card card = LandadexScreen.deck.draw();
									card.show = false;
									card.dragable = false;

									JokerGameFunctions.droidHand.take(card,
											true);

								}
							}).start();

						}
						JokerGameFunctions.droidHand.pendingMissles = 0;
						LandadexScreen.toggleTurn(Turn.MYTURN,false);
					}
				}).start();
				return;
			}

			final CardSprite bestCard = getBestCard();

			if (bestCard != null) {
				takeAction(bestCard);
			} else {
				// With no playable card and no debt, one hidden card is drawn; if it is valid it
				// is played after 550 ms on another thread, otherwise the turn passes to the
				// player.
				if (pendingMissles == 0) {
					// draw a card without showing it
					final Card card = LandadexScreen.deck.draw();
					card.show = false;
					card.dragable = false;
					final CardSprite pickedSprite = take(card, true);
					hasPicked = true;
					if (isValidMove(card)) {
						new Thread(new Runnable() {

							@Override
							public void run() {

								try {
									Thread.sleep(550);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								JokerGameFunctions.droidHand.takeAction(pickedSprite);
							}
						}).start();

					} else {
						LandadexScreen.toggleTurn(Turn.MYTURN,false);
					}
				} else {
					// With no playable card but missiles owed, the cards are drawn the same way as
					// with drawMissiles.
					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i < JokerGameFunctions.droidHand.pendingMissles; i++) {
								// take a card in separate thread
								try {
									Thread.sleep(550);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								new Thread(new Runnable() {

									@Override
									public void run() {
										// just take a card in this
										// thread
										Card card = LandadexScreen.deck.draw();
										card.show = false;
										card.dragable = false;

										JokerGameFunctions.droidHand
												.take(card, true);

									}
								}).start();

							}
							JokerGameFunctions.droidHand.pendingMissles = 0;
							LandadexScreen.toggleTurn(Turn.MYTURN,false);
						}
					}).start();

				}

			}
		}
	}

	/**
	 * Each hidden sprite slides to x=300 over 0.5 s and is removed once its move finishes. After
	 * 500 ms the same Card objects get new face-up sprites at (300,5), which start invisible and
	 * are laid out by reorganizeCards.
	 */
	public void revealCards() {
		for (CardSprite sprite : spriteList) {
			sprite.registerEntityModifier(new MoveModifier(0.5f, sprite
					.getX(), 300, sprite.getY(), sprite.getY(),
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							// when finished, kill the sprite
							CustomScene.removeEntity(pItem);
						}
					}));
		}

		// sleep for a while
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// re-create the cards face up
		ArrayList<CardSprite> spriteList = new ArrayList<CardSprite>();
		for (int i = 0; i < this.spriteList.size(); i++) {
			Card card = this.spriteList.get(i).card;
			card.show = true;
			card.dragable = false;
			CardSprite newSprite = CommonGameFunctions
					.createSpriteFromCard(card, 300, 5);
			newSprite.setVisible(false);
			LandadexScreen.addCard(newSprite);
			spriteList.add(newSprite);
		}

		this.spriteList.clear(); // release the card list
		this.spriteList = spriteList;
		this.reorganizeCards(0.5f);
	}

}
