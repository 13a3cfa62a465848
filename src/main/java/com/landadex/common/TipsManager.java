/*
 * Cuts one texture region per tip name from the shared atlas in loadResources, which must run
 * before showTip, since an empty map makes showTip return at once. showTip attaches three sprites
 * to LandadexScreen.scene and records that through tipShowing; dismissTip detaches them. At most
 * one tip is on screen, because showTip dismisses the previous one first.
 */
package com.landadex.common;

import java.util.HashMap;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;

/**
 * Shows the named tips cut from tips.png: a circle on the point, the tip beside it and a dismiss
 * button. Each tip shows at most Tip.show times.
 */
public class TipsManager {
	private static final String[] NAMES = { "tap_to_play", "tap_to_pick", "tap_table", "use_an_ace", "use_a_power_ace",
			"use_pick_two", "use_power_cards", "cutter_tip", "stringing_cards", "tap_to_change", "you_forfeit" };

	public boolean tipShowing = false;
	private BitmapTextureAtlas atlas;
	private HashMap<String, Tip> tips = new HashMap<String, Tip>();
	private Sprite circle, tipSprite, dismiss;

	public TipsManager(BitmapTextureAtlas atlas) {
		this.atlas = atlas;
	}

	public void loadResources() {
		for (int i = 0; i < NAMES.length; i++) {
			// The first nine names stack in a column at x=0, 46 px apart from y=80; the rest stack
			// at x=600 from y=300, e.g. index 4 at (0, 264) and index 10 at (600, 346), each cut
			// as 280x40.
			int x = i < 9 ? 0 : 600;
			int y = i < 9 ? 80 + 46 * i : 300 + 46 * (i - 9);
			tips.put(NAMES[i], new Tip(NAMES[i], TextureRegionFactory.extractFromTexture(atlas, x, y, 280, 40, false)));
		}
	}

	public void showTip(String name, float x, float y) {
		Tip tip = tips.get(name);
		// An unknown name or a used-up counter shows nothing and leaves any current tip in place.
		if (tip == null || tip.show <= 0)
			return;
		dismissTip();
		tip.show--;
		// Clamped so the 280 px wide tip does not run past the camera's right edge.
		tip.posX = (int) Math.min(x + 20, LoadingGameScreen.CAMERA_WIDTH - 280);
		// Sits 60 px above the point, but never above the top edge: a point at y=30 puts the tip
		// at 0.
		tip.posY = (int) Math.max(y - 60, 0);
		circle = new Sprite(x - 33, y - 33, LandadexScreen.tipsCircleTextureRegion);
		tipSprite = new Sprite(tip.posX, tip.posY, tip.textureRegion);
		// 183 px in and 40 px down, just below the 40 px high tip region.
		dismiss = new Sprite(tip.posX + 183, tip.posY + 40, LandadexScreen.tipsDismiss) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Only the release dismisses, yet every touch returns true, so the dismiss button
				// consumes it.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
					dismissTip();
				return true;
			}
		};
		LandadexScreen.scene.attachChild(circle);
		LandadexScreen.scene.attachChild(tipSprite);
		LandadexScreen.scene.attachChild(dismiss);
		LandadexScreen.scene.registerTouchArea(dismiss);
		tipShowing = true;
	}

	public void dismissTip() {
		// Removal runs only while sprites are attached; the flag is cleared in both cases.
		if (tipShowing) {
			CustomScene.removeEntity(circle);
			CustomScene.removeEntity(tipSprite);
			CustomScene.removeEntity(dismiss);
		}
		tipShowing = false;
	}
}
