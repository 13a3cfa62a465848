/*
 * Drives the Customize screen in the running app. It reads the carousel's themes and swipes the
 * carousel with raw touch events, waiting each time until it settles and centres. It then applies
 * the theme at position 1 and checks the toast, the stored active theme and the theme of a Classic
 * game started afterwards. The swipe helper turns camera coordinates into view pixels, so the
 * events reach the engine as a finger's would.
 */
package com.landadex.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.landadex.common.Game;
import com.landadex.common.LandadexScreen;
import com.landadex.common.LoadingGameScreen;
import com.landadex.common.ScreenType;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Customize screen: the bundled themes in a carousel moved by swipes across it, and Apply Theme. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {

	@Test
	public void swipesMoveTheCarouselAndApplyThemeSetsTheThemeOfTheNextGame() throws Exception {
		Game.start("player.one@example.com");
		Game.touch(Game.text("Customize"));
		Game.waitFor("the Customize screen", () -> Game.texts().contains("Apply Theme"));
		// The scroller is taken from the scene's entities, so the screen must be shown before this
		// line; get() fails the test if no scroller is there.
		ThemeScroller scroller = (ThemeScroller) Game.entities().stream().filter(e -> e instanceof ThemeScroller).findFirst().get();
		StringBuilder names = new StringBuilder();
		for (ThemeThumbnail item : scroller.items)
			names.append(item.theme.name).append(' ');
		assertEquals("Default Uganda Modern ", names.toString());

		// The first left swipe must reach 1, a second left swipe 2, and the right swipe 1 again.
		// Each step waits until the scroller's x plus its item's x plus 150 lies within one unit
		// of the middle of the camera.
		int[] positions = { 1, 2, 1 };
		for (int i = 0; i < 3; i++) {
			final int pos = positions[i];
			swipe(i < 2 ? 500 : 200, i < 2 ? 200 : 500, 250); // left, left, right
			Game.waitFor("the carousel at " + pos, () -> scroller.currentPos == pos
					&& Math.abs(scroller.getX() + scroller.items.get(pos).getX() + 150 - LoadingGameScreen.CAMERA_WIDTH / 2) < 1);
		}
		// The same swipe at height 100 must leave the position at 1, and Apply Theme then uses
		// that position.
		swipe(500, 200, 100); // above the carousel: it stays
		assertEquals(1, scroller.currentPos);
		Game.touch(Game.text("Apply Theme"));
		Game.waitFor("the theme applied", () -> "Uganda theme set successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Uganda", ThemeFunctions.getActiveTheme().name);

		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			Game.controller.get().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		Game.waitFor("the main menu", () -> LandadexScreen.screenType == ScreenType.MAIN_MENU && Game.texts().contains("Classic"));
		for (IEntity e : Game.entities())
			if (e instanceof Sprite && e.getX() == 64 && e.getY() == 176)
				Game.touch((Sprite) e); // Classic
		Game.waitFor("a classic game", () -> LandadexScreen.screenType == ScreenType.CLASSIC);
		assertEquals("uganda", LandadexScreen.theme.assetPath);
		assertSame(LandadexScreen.theme.table, LandadexScreen.table);
	}

	/** Drags a finger across the screen at height y from x1 to x2 (camera coordinates). */
	private static void swipe(float x1, float x2, float height) throws InterruptedException {
		View view = Game.controller.get().findViewById(android.R.id.content);
		// x is scaled by the view-to-camera width ratio and y by the height ratio. The x values
		// run x1, x1, a third of the way, two thirds, then x2, so 500 to 200 sends DOWN 500, MOVE
		// 500, 400, 300 and UP 200, all stamped with one time.
		float scale = (float) view.getWidth() / LoadingGameScreen.CAMERA_WIDTH, y = height * view.getHeight() / LoadingGameScreen.CAMERA_HEIGHT;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t, action, (x1 + (x2 - x1) * Math.max(0, i - 1) / 3) * scale, y, 0);
			Game.controller.get().dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
