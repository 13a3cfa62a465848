/*
 * Checks how a theme is chosen and used at game over. The first test plays through: the theme
 * download service runs, a classic game ends, replay starts a game with the chosen theme and
 * records a hit, and going back to the menu empties the hits table. The second calls getNextTheme
 * directly over saved themes, changing the consecutive-game count and the local time. localTime
 * moves the default time zone so the local time of day is fixed. at finds a shape by its exact
 * position.
 */
package com.landadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.landadex.themes.Theme;
import com.landadex.themes.ThemeDownloadServiceTest;
import com.landadex.themes.ThemeFunctions;
import com.landadex.themes.ThemeFunctionsTest;
import com.landadex.themes.ThemeResourceType;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.Shape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Themes at game over: the next theme is chosen and drawn, its games are hit, the menu posts the hits. */
@RunWith(RobolectricTestRunner.class)
public class GameOverThemeTest {

	@Test
	public void gameOverChoosesTheNextThemeItsGamesAreHitAndTheMenuPostsTheHits() throws Exception {
		localTime(12, 0);
		Game.start("player.one@example.com");
		// The started download service is run here, so the themes are saved before the game uses
		// them.
		ThemeDownloadServiceTest.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		LandadexScreen.consecutiveGamesPlayed = 1; // as at the program's start
		// at needs exact coordinates, so a moved tile makes this test fail.
		Game.touch(at(LandadexScreen.scene, 64, 176)); // Classic
		Game.waitFor("a classic game", () -> LandadexScreen.screenType == ScreenType.CLASSIC);
		LandadexScreen.gs.runOnUpdateThread(() -> LandadexScreen.showGameOver(true));
		Game.waitFor("the game over screen", () -> LandadexScreen.mPauseScene != null && LandadexScreen.scene.getChildScene() == LandadexScreen.mPauseScene
				&& LandadexScreen.mPauseScene.getScaleX() == 1);
		// second game in a row, noon: the frequency 2, all-day theme
		assertEquals("Summer Orange", LandadexScreen.theme.name);

		Game.touch(at(LandadexScreen.mPauseScene, 274, 300)); // replay
		Game.waitFor("the next game", () -> !LandadexScreen.gameOver);
		// The new game draws with the chosen theme's table.
		assertSame(LandadexScreen.theme.table, LandadexScreen.table);
		// The replay recorded one hit for the ad id 101.
		assertEquals("1", ThemeFunctionsTest.query("SELECT COUNT(*) FROM hits WHERE ad_id = 101"));

		// The centre of an 80 by 50 area whose corner is at 630,424.
		Game.touch(630 + 40, 424 + 25); // pause
		Game.waitFor("the pause menu", () -> LandadexScreen.isPaused && LandadexScreen.mPauseScene.getScaleX() == 1);
		Game.touch(at(LandadexScreen.mPauseScene, 130, 250)); // menu
		// The menu posts the hits. The rows are gone only after the server's confirmation, so the
		// test waits for a count of 0.
		Game.waitFor("the hits confirmed and deleted", () -> LandadexScreen.screenType == ScreenType.MAIN_MENU
				&& "0".equals(ThemeFunctionsTest.query("SELECT COUNT(*) FROM hits")));
	}

	@Test
	public void theNextThemeIsDueByFrequencyInItsTimeSlotWithFewestHitsElseTheActiveTheme() throws Exception {
		localTime(12, 0);
		Game.start("player.one@example.com");
		LandadexScreen.theme = ThemeFunctions.getActiveTheme();
		// Theme 1 gets more hits than theme 2, which has the same frequency and time slot, so a
		// choice between them goes by fewest hits.
		Theme often = ThemeFunctionsTest.save(1, "Often", -1, 1, "00:00:00", "23:59:59", 2);
		often.hits = 4;
		often.hit();
		ThemeFunctionsTest.save(2, "Often, fewer hits", -1, 1, "00:00:00", "23:59:59", 2);
		ThemeFunctionsTest.save(3, "Every third", -1, 1, "00:00:00", "23:59:59", 3);
		ThemeFunctionsTest.save(4, "Evenings", -1, 1, "17:00:00", "22:00:00", 1);
		// Four games in a row make the frequency-2 themes due, and theme 2 wins with fewer hits.
		assertEquals("Often, fewer hits", next(4));
		assertEquals("Every third", next(3));
		// Evenings has frequency 1 but is outside its time slot at noon.
		assertNull(next(1)); // nothing due: the active theme, which is drawn already
		LandadexScreen.theme = ThemeFunctions.getAvailableThemes(ThemeResourceType.ASSETS).get(1); // Uganda drawn
		// Once another theme is drawn, nothing due gives back the active theme by name.
		assertEquals("Default", next(1));
		// At 19:00 Evenings is inside its 17:00 to 22:00 slot.
		localTime(19, 0);
		assertEquals("Evenings", next(1));
	}

	/**
	 * Sets the consecutive-game count that getNextTheme reads, and returns the chosen theme's
	 * name, or null if none is chosen.
	 */
	private static String next(int consecutiveGames) {
		LandadexScreen.consecutiveGamesPlayed = consecutiveGames;
		Theme theme = LandadexScreen.getNextTheme();
		return theme == null ? null : theme.name;
	}

	/** Sets the default time zone so that the local time of day is now hour:minute. */
	static void localTime(int hour, int minute) {
		// The offset is the wanted time of day minus the current UTC time of day, taken modulo a
		// day. For example, to get 12:00 when it is 20:00 UTC, floorMod(-8 h) gives 16 h. That is
		// over half a day, so it becomes -8 h, keeping the zone within plus or minus 12 hours.
		long day = 24 * 3600000L, offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis(), day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
	}

	/**
	 * Exact float equality is used, and the first child found at that position is returned. If no
	 * child matches, the error names the coordinates.
	 */
	private static Shape at(IEntity parent, float x, float y) {
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChild(i).getX() == x && parent.getChild(i).getY() == y)
				return (Shape) parent.getChild(i);
		throw new AssertionError("nothing at " + x + "," + y);
	}
}
