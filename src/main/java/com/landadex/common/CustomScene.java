/*
 * Extends the engine scene so that each attached child is stretched to the device screen and
 * stacked above earlier children. It adds helpers used by game code: removing the ad banner on the
 * UI thread, detaching entities on the update thread, wiping the scene between games and
 * scattering the table cards. spriteList holds the cards on the table; spreadCardsOnTable and Deck
 * both read and change it.
 */
package com.landadex.common;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomScene extends Scene {

	/**
	 * Only grows: a successful attachChild takes the next value, so later children draw above
	 * earlier ones.
	 */
	public int highestZ = 0;
	private JSONObject userData = null;
	/**
	 * Cards on the table in the order added; Deck refills the draw pile from all but the last
	 * entry.
	 */
	public ArrayList<CardSprite> spriteList = new ArrayList<CardSprite>();

	public CustomScene() {
		highestZ = 0;
	}

	/**
	 * The ad view is removed on the UI thread, since Android views may only be changed there. A
	 * missing ad or a missing parent is only logged. The view is taken now: a loadAds before the
	 * UI thread runs must not spare the banner on screen.
	 */
	public static void removeAdView() {
		Utils.log("removeAdView()");
		final View adView = CommonGameFunctions.adView;
		LandadexScreen.gs.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					ViewGroup viewGroup = (ViewGroup) adView
							.getParent();
					if (viewGroup != null) {
						Utils.log("Removing AdView");
						viewGroup.removeView(adView);
					} else
						Utils.log("Adview parent is null");
				} else
					Utils.log("Adview is NULL");
			}
		});
	}

	static public boolean removeEntity(final IEntity entity) {
		// Detaching is queued to the engine's update thread, so this returns true at once, before
		// the entity is gone, and any failure there is only logged.
		LandadexScreen.gs.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the entity is not a touch area the cast throws and detachChild is
					// skipped, leaving the entity attached.
					LandadexScreen.scene.unregisterTouchArea((ITouchArea) entity);
					LandadexScreen.scene.detachChild(entity);
				} catch (Exception e) {
					Utils.log("Exception while removing entity");
				}
			}
		});
		return true;
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		try {
			super.attachChild(pEntity);

			boolean isCard = false;

			// Cards are told apart by a JSONObject user data with isCard true; any other user data
			// type throws on the cast, and the outer catch then leaves the child attached but
			// unscaled and without a new z index.
			if (pEntity.getUserData() != null) {
				userData = (JSONObject) pEntity.getUserData();
				try {
					if (userData.has("isCard"))
						isCard = userData.getBoolean("isCard");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Only one axis is stretched: with scaleX, an x of 100 and X_FACTOR 1.5 gives 150
			// while y is kept. Cards only move; other entities also widen from their left edge,
			// since the scale centre is 0.
			if (LoadingGameScreen.scaleX) {
				pEntity.setPosition(pEntity.getX()
						* LoadingGameScreen.X_FACTOR, pEntity.getY());

				pEntity.setScaleCenterX(0);
				if (!isCard)
					pEntity.setScaleX(LoadingGameScreen.X_FACTOR);
			} else {
				pEntity.setPosition(pEntity.getX(), pEntity.getY()
						* LoadingGameScreen.Y_FACTOR);

				pEntity.setScaleCenterY(0);
				if (!isCard)
					pEntity.setScaleY(LoadingGameScreen.Y_FACTOR);
			}

			((Shape) pEntity).setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);

			// Pre-increment, so the first child attached gets z index 1.
			pEntity.setZIndex(++highestZ);
		} catch (Exception e) {
			Utils.log("Class cast exception on attachChild");
		}

	}

	public void clearScreen() {
		// Clears everything in order: ad banner, running animations, game flags, update handlers,
		// the pause scene, any child scene, then all children and touch areas.
		removeAdView();
		if (mChildren != null) {
			Iterator<IEntity> iterator = mChildren.iterator();

			while (iterator.hasNext()) {
				IEntity next = iterator.next();
				try {
					// Modifiers are stopped first so no move or shake keeps running on an entity
					// about to be detached.
					next.clearEntityModifiers();
				} catch (Exception e) {
					Utils.log("Error clearing entity modifiers");
				}
			}
		}

		LandadexScreen.gameOver = false;
		LandadexScreen.isPaused = false;

		this.clearUpdateHandlers();

		if (LandadexScreen.mPauseScene != null) {
			LandadexScreen.mPauseScene.detachChildren();
			LandadexScreen.mPauseScene.clearTouchAreas();
			LandadexScreen.mPauseScene.clearUpdateHandlers();
		}

		if (this.hasChildScene())
			this.clearChildScene();

		this.detachChildren();
		this.clearTouchAreas();
	}

	/**
	 * Randomly spread cards on a portion of the screen
	 */
	public void spreadCardsOnTable() {
		Sprite table = LandadexScreen.table;
		Sprite cutterCard = LandadexScreen.cutterSprite;

		// The area starts 30 px inside the table. With table x 0 and cutter x 380, width is 380 -
		// 160 - 50 = 170, so cards land at x in [30, 200); height is the table height less 160.
		float tableCardMinX = table.getX() + 80 - 50;
		float tableCardMinY = table.getY() + 80 - 50;
		float tableCardWidth = cutterCard.getX()
				- (table.getX() + 80 + 80) - 50;
		float tableCardHeight = table.getHeightScaled() - (80 + 80);
		// Only its scaled size is read; the rectangle is never attached, so at scale 1 it equals
		// the values above.
		Rectangle rectangle = new Rectangle(tableCardMinX, tableCardMinY,
				tableCardWidth, tableCardHeight);

		double mx = 0;
		double my = 0;

		try {
			for (CardSprite card : spriteList) {
				mx = tableCardMinX + (Math.random() * rectangle.getWidthScaled());
				my = tableCardMinY + (Math.random() * rectangle.getHeightScaled());
				// Each card gets a random whole-degree rotation from 0 to 359 before moving, and
				// the move has no shake.
				card.setRotation((int) (Math.random() * 360));
				card.animate((float) mx, (float) my, 0.5f, false);
			}
			// Played once after all cards are sent off.
			LandadexScreen.playSound(LandadexScreen.cardDrawSound);
		} catch (Exception e) {
			Utils.log(e.getMessage());
		}
	}
}
