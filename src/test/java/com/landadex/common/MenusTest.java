/*
 * Drives the menus through the Game helper, which starts the activity, touches screen points or
 * texts and sends keys, while screen polls the static LandadexScreen.screenType until the wanted
 * screen is reached. Each test goes back to the main menu with the back key between steps, so
 * every later touch starts from the same menu layout.
 */
package com.landadex.common;

import static com.landadex.common.Game.key;
import static com.landadex.common.StatisticsTest.openStatistics;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buttons of the statistics and help screens, the about screen and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	/**
	 * Blocks until the shared static screen type equals the wanted one; the enum name in the label
	 * describes the wait.
	 */
	static void screen(ScreenType type) throws InterruptedException {
		Game.waitFor(type + " screen", () -> LandadexScreen.screenType == type);
	}

	@Test
	public void statisticsScreenButtons() throws Exception {
		LandadexScreen activity = Game.start("player.one@example.com");
		openStatistics();
		assertTrue(Game.texts().contains("Get Points - Like Us!"));
		// The same point is touched twice: the first touch starts a view intent for an outside
		// pages link, the second reaches the unlockables screen.
		Game.touch(537, 448);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://www.facebook.com/pages/"));
		Game.touch(537, 448);
		screen(ScreenType.UNLOCKABLES);
		key(KeyEvent.KEYCODE_BACK);
		screen(ScreenType.MAIN_MENU);

		openStatistics();
		assertTrue(Game.texts().contains("Customize"));
		Game.touch(207, 448);
		screen(ScreenType.TOPTEN);
		key(KeyEvent.KEYCODE_BACK);
		screen(ScreenType.MAIN_MENU);
	}

	@Test
	public void helpButtonsAndAbout() throws Exception {
		Game.start("player.one@example.com");
		Game.touch(Game.text("Help"));
		screen(ScreenType.HELP);
		// Help lists About and the three game types; each entry is touched in turn below and opens
		// its screen.
		assertTrue(Game.texts().containsAll(Arrays.asList("About", "Joker Game", "Online Game", "Classic Game")));
		Game.touch(75, 24);
		screen(ScreenType.ABOUT);
		key(KeyEvent.KEYCODE_BACK);
		screen(ScreenType.MAIN_MENU);

		Game.touch(Game.text("Help"));
		Game.touch(Game.text("Online Game"));
		screen(ScreenType.NETWORK_MENU);
		key(KeyEvent.KEYCODE_BACK);
		screen(ScreenType.MAIN_MENU);

		Game.touch(Game.text("Help"));
		Game.touch(Game.text("Classic Game"));
		screen(ScreenType.CLASSIC);
		key(KeyEvent.KEYCODE_BACK);
		screen(ScreenType.MAIN_MENU);

		Game.touch(Game.text("Help"));
		Game.touch(Game.text("Joker Game"));
		screen(ScreenType.JOKER);
	}

	@Test
	public void backKeyResumesAndFinishes() throws Exception {
		LandadexScreen activity = Game.start("player.one@example.com");
		// This point on the main menu starts a classic game, as the next wait shows.
		Game.touch(106, 221);
		screen(ScreenType.CLASSIC);
		Local.pause();
		key(KeyEvent.KEYCODE_BACK);
		// Back while paused must both clear the paused flag and remove the pause menu's child
		// scene.
		Game.waitFor("the game resumed", () -> !LandadexScreen.isPaused && LandadexScreen.scene.getChildScene() == null);
		Local.pause();
		Game.touch(Local.sprite(LandadexScreen.pauseMenuMenuTextureRegion));
		screen(ScreenType.MAIN_MENU);
		// Back on the main menu ends the activity instead of changing screen.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}
}
