package com.landadex.timed;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.Constants;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Utils;
import com.landadex.common.Value;

import java.util.ArrayList;

/**
 * State and rules shared by both hands of the timed mode. Scores go to gamePoints and a game
 * ends on TimedGameFunctions' own game-over screen.
 */
public abstract class TimedHand {
	public ArrayList<CardSprite> spriteList;
	public int y = 0;
	public boolean hasPendingMissileHit = false;
	public boolean hasPendingPlay = false;
	public int chainLength = 0;
	public boolean hasPendingAsk = false;
	public int gamePoints = 0;
	public boolean hasPicked = false;

	public TimedHand() {
		spriteList = new ArrayList<CardSprite>();
	}

	public abstract void Play();

	public abstract void revealCards();

	/**
	 * Sum of card weights, not counting cutter cards.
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
	 * Same rules as the classic mode: a pending two allows only a two, a cutter needs a count of
	 * 25 or less, an ace always goes, after an ace the colour must match.
	 */
	public boolean isValidMove(Card card) {
		if ((LandadexScreen.colorOnTable == null && LandadexScreen.valueOnTable == null)) {
			if (card.isCutter()) {
				if (getCount() > 25) {
					return false;
				}
			}
		} else {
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
		hasPendingMissileHit = false;

		if (card.mValue != Value.ACE && LandadexScreen.askSpritesShowing) {
			LandadexScreen.removeAskSprites();
		}

		CardSprite mySprite = null;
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

		mySprite.setRotation((int)(Math.random() * 360));
		mySprite.setZIndex(++LandadexScreen.scene.highestZ);

		try {
			LandadexScreen.scene.sortChildren();
		} catch (Exception e) {
			Utils.log("Error while sorting...");
		}

		mySprite.animate(Constants.CARD_ON_TABLE_X, Constants.CARD_ON_TABLE_Y, 1, true);
		LandadexScreen.scene.spriteList.add(mySprite);

		remove(sprite);

		LandadexScreen.playSound(LandadexScreen.cardDropSound);

		/*
		 * GAME OVER (hand emptied)
		 */
		if (spriteList.isEmpty()) {
			TimedGameFunctions.showGameOver(this instanceof TimedMyHand);
		}

		/*
		 * GAME OVER (cutter used!)
		 */
		if (card.isCutter()) {
			// Lower count wins; on equal counts the one who cut loses.
			if (!LandadexScreen.gameOver) {
				LandadexScreen.gameOver = true;

				LandadexScreen.playSound(LandadexScreen.cutterSound);
				TimedGameFunctions.droidHand.revealCards();
				TimedGameFunctions.showCounts();

				int myCount = TimedGameFunctions.myHand.getCount();
				int droidCount = TimedGameFunctions.droidHand.getCount();

				// showGameOver waits 1.5 s itself while the counts show.
				if (myCount != droidCount) {
					TimedGameFunctions.showGameOver(myCount < droidCount);
				} else {
					TimedGameFunctions.showGameOver(this instanceof TimedDroidHand);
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
	 * Up to 7 cards sit 85 px apart, centred in 595; more cards overlap from x=5.
	 */
	public void reorganizeCards(float fAnimDuration) {
		int length = spriteList.size();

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
	 * A new card starts hidden at the deck position until reorganizeCards places it.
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
