package com.landadex.common;

import com.landadex.classic.ClassicGameFunctions;
import com.landadex.joker.JokerGameFunctions;
import com.landadex.network.NetworkGameFunctions;
import com.landadex.timed.TimedGameFunctions;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sprite for one card, or for the draw deck when card is null. Touches are routed by game mode to
 * that mode's hand.
 */
public class CardSprite extends Sprite {

	public boolean mGrabbed = false; // is card grabbed and in drag
	public Card card = null;
	public int initailX = 0, initialY = 0, initialZIndex;
	private JSONObject userData;

	public CardSprite(float pX, float pY, TextureRegion texture,
			Card card) {
		// Every card is drawn at 80x110, whatever the texture region's size.
		super(pX, pY, 80, 110, texture);
		this.card = card;
		this.initailX = (int) pX;
		this.initialY = (int) pY;
		this.setRotation(0);
		userData = new JSONObject();
		try {
			// CustomScene.attachChild reads this flag so cards are moved, but not stretched, when
			// the scene scales entities along one axis.
			userData.put("isCard", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.setUserData(userData);
	}

	/**
	 * Animate this card to a position and, if positionAfterShuffle is set,
	 * shake it by a small random offset afterwards
	 */
	public void animate(float mX, float mY, float duration,
			boolean positionAfterShuffle) {

		final boolean shake = positionAfterShuffle;
		final CardSprite sprite = this;

		// The first move lasts the given duration, starting from the current position.
		MoveModifier moveModifier = new MoveModifier(duration, this.getX(), mX, this
				.getY(), mY, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				// The shake starts where the first move ended and shifts each axis by up to 20
				// units either way over 0.2 s. For example, x=100 lands between 80 and 120.
				if (shake) {
					double tamanio = (Math.random() * 20);
					double tamanio1 = (Math.random() * 20);
					double random = Math.random();
					double random1 = Math.random();
					double shakeX = random <= 0.5 ? sprite.getX() - tamanio
							: tamanio + sprite.getX();
					double shakeY = random1 <= 0.5 ? sprite.getY() - tamanio1
							: sprite.getY() + tamanio1;
					MoveModifier moveModifier = new MoveModifier(0.2f, sprite
							.getX(), (float) shakeX, sprite.getY(), (float) shakeY);
					sprite.registerEntityModifier(moveModifier);
				}
			}
		});
		this.registerEntityModifier(moveModifier);
	}

	/**
	 * Zoom sprite for 200 milliseconds
	 */
	public void blink() {
		final CardSprite bsprite = this;
		// The scale is reset after 200 ms on a separate thread, so the caller returns at once.
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				bsprite.setScale(1.25f);
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				bsprite.setScale(1f);
			}
		});
		thr.start();
	}

	/**
	 * Fade sprite for 200 milliseconds
	 */
	public void glow() {
		final CardSprite bsprite = this;
		// The alpha is reset after 200 ms on a separate thread, so the caller returns at once.
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				bsprite.setAlpha(0.5f);
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				bsprite.setAlpha(1f);
			}
		});
		thr.start();
	}

	@Override
	public boolean onAreaTouched(TouchEvent event, float touchX, float touchY) {

		// No touch acts while the game is over or paused. The event is still consumed by the
		// return below.
		if (!LandadexScreen.gameOver && !LandadexScreen.isPaused) {

			// In every mode, releasing on a card already on the table re-spreads the table cards.
			if (card != null && card.isOnTable
					&& event.getAction() == TouchEvent.ACTION_UP) {
				LandadexScreen.scene.spreadCardsOnTable(); // Spread the cards on the table
			} else {

				switch (LandadexScreen.screenType) {
				case CLASSIC:

					// A pending ask blocks all play, including drawing from the deck, until it is
					// answered.
					if (ClassicGameFunctions.myHand.hasPendingAsk) {
						LandadexScreen.playSound(LandadexScreen.invalidSound);
						// Cannot play since need to see pending askCount.
						// Flash ask sprite to attract attention.
						AskingTextures.flashAskSprites();
					} else if (card == null) {
						if (ClassicGameFunctions.myHand.hasPendingPlay) {
							// Took a card from the deck
							switch (event.getAction()) {

							case TouchEvent.ACTION_UP:
								this.setAlpha(1);
								ClassicGameFunctions.myHand.pick();
								break;
							}
						} else {
							// cannot draw a card from the deck now
							LandadexScreen.playSound(LandadexScreen.invalidSound);
						}
					} else if (card != null && card.dragable
							&& LandadexScreen.turn == Turn.MYTURN) {

						switch (event.getAction()) {
						case TouchEvent.ACTION_DOWN:
							// The card is lifted to one above the hand size while held. Its old
							// z-index is kept so release can restore it.
							initialZIndex = this.getZIndex();
							this.setZIndex(ClassicGameFunctions.myHand.spriteList
									.size() + 1);
							this.setScale(1.25f);
							break;

						case TouchEvent.ACTION_UP:
							this.setScale(1f);
							this.setZIndex(initialZIndex);

							// Dragging is turned off before play so the card cannot be dropped a
							// second time. An invalid drop snaps back to the position given at
							// construction.
							if (ClassicGameFunctions.myHand.isValidMove(card)) {
								card.dragable = false;
								ClassicGameFunctions.myHand.play(this);
							} else {
								LandadexScreen.playSound(LandadexScreen.invalidSound);
								this.setPosition(initailX, initialY);
							}
							break;
						}
					}
					break;
				case MULTIPLAYER:

					// A touch on the remote player's turn flashes their cards, then falls through.
					// The card branch below still needs MYTURN, so nothing is played.
					if (LandadexScreen.turn == Turn.REMOTEPLAYER) {
						// If this is the remote players turn, then we flash
						// remote player cards (notify user that it is remote
						// players turn)
						NetworkGameFunctions.remoteHand.flashCards();
					}
					if (NetworkGameFunctions.myHand.hasPendingAsk) {
						// Cannot play since need to see pending askCount.
						// Flash ask sprite to attract attention.
						LandadexScreen.invalidSound.play();
						AskingTextures.flashAskSprites();
					} else if (card == null) {
						// In this mode, a deck tap outside a pending play is ignored silently,
						// with no invalid sound.
						if (event.getAction() == TouchEvent.ACTION_UP
								&& NetworkGameFunctions.myHand.hasPendingPlay) {
							// Took a card from the deck
							NetworkGameFunctions.myHand.pick();
						}
					} else if (card != null && card.dragable
							&& LandadexScreen.turn == Turn.MYTURN) {

						switch (event.getAction()) {
						case TouchEvent.ACTION_DOWN:
							initialZIndex = this.getZIndex();
							this.setZIndex(NetworkGameFunctions.myHand.spriteList.size() + 1);
							this.setScale(1.25f);
							break;

						case TouchEvent.ACTION_UP:
							this.setScale(1f);
							this.setZIndex(initialZIndex);
							if (NetworkGameFunctions.myHand.isValidMove(card)) {
								card.dragable = false;
								NetworkGameFunctions.myHand.play(this);
							} else {
								LandadexScreen.playSound(LandadexScreen.invalidSound);
								this.setPosition(initailX, initialY);
							}
							break;
						}
					}
					break;
				case TIMED:
					
					if (TimedGameFunctions.myHand.hasPendingAsk) {
						LandadexScreen.playSound(LandadexScreen.invalidSound);
						// Cannot play since need to see pending askCount.
						// Flash ask sprite to attract attention.
						AskingTextures.flashAskSprites();
					} else if (card == null) {
						if (TimedGameFunctions.myHand.hasPendingPlay) {
							// Took a card from the deck
							switch (event.getAction()) {

							case TouchEvent.ACTION_UP:
								this.setAlpha(1);
								TimedGameFunctions.myHand.pick();
								break;
							}
						} else {
							// cannot draw a card from the deck now
							LandadexScreen.playSound(LandadexScreen.invalidSound);
						}
					} else if (card != null && card.dragable
							&& LandadexScreen.turn == Turn.MYTURN) {

						switch (event.getAction()) {
						case TouchEvent.ACTION_DOWN:
							initialZIndex = this.getZIndex();
							this.setZIndex(TimedGameFunctions.myHand.spriteList
									.size() + 1);
							this.setScale(1.25f);
							break;

						case TouchEvent.ACTION_UP:
							this.setScale(1f);
							this.setZIndex(initialZIndex);
							
							if (TimedGameFunctions.myHand.isValidMove(card)) {
								card.dragable = false;
								TimedGameFunctions.myHand.play(this);
							} else {
								LandadexScreen.playSound(LandadexScreen.invalidSound);
								this.setPosition(initailX, initialY);
							}
							break;
						}
					}
					break;
				case JOKER:

					if (JokerGameFunctions.myHand.hasPendingAsk) {
						LandadexScreen.playSound(LandadexScreen.invalidSound);
						// Cannot play since need to see pending askCount.
						// Flash ask sprite to attract attention.
						AskingTextures.flashAskSprites();
					} else if (card == null) {
						if (JokerGameFunctions.myHand.hasPendingPlay) {
							// Took a card from the deck
							switch (event.getAction()) {

							case TouchEvent.ACTION_UP:
								this.setAlpha(1);
								// The Joker hand's pick takes a flag, passed here as false.
								JokerGameFunctions.myHand.pick(false);
								break;
							}
						} else {
							// cannot draw a card from the deck now
							LandadexScreen.playSound(LandadexScreen.invalidSound);
						}
					} else if (card != null && card.dragable
							&& LandadexScreen.turn==Turn.MYTURN) {

						switch (event.getAction()) {
						case TouchEvent.ACTION_DOWN:
							initialZIndex = this.getZIndex();
							this.setZIndex(JokerGameFunctions.myHand.spriteList
									.size() + 1);
							this.setScale(1.25f);
							break;

						case TouchEvent.ACTION_UP:
							this.setScale(1f);
							this.setZIndex(initialZIndex);

							if (JokerGameFunctions.myHand.isValidMove(card)) {
								card.dragable = false;
								JokerGameFunctions.myHand.play(this);
							} else {
								LandadexScreen.playSound(LandadexScreen.invalidSound);
								this.setPosition(initailX, initialY);
							}
							break;
						}
					}
					break;
				}
			}
		}

		// Always true, so the touch never reaches entities below this sprite.
		return true;
	}
}
