/*
 * Runs the theme download service that the main menu starts, after seeding a stored theme that has
 * its own folder and image. It checks that the two adverts are stored as themes with their images
 * and that the seeded folder is gone. A second run must leave an image alone when its size already
 * matches.
 */
package com.landadex.themes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.landadex.adverts.AdvertServer;
import com.landadex.common.Game;
import com.landadex.common.LandadexScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The download service that every main menu starts: adverts become themes, stale themes go. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadServiceTest {

	@Test
	public void savesTheAdvertsAsThemesSkipsSameSizeImagesAndDeletesStaleThemes() throws Exception {
		Game.start("player.one@example.com");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ThemeDownloadService.class.getName(), started.getComponent().getClassName());
		// Its date window is still open, so when its folder goes, the download run removed it.
		Theme stale = new Theme("Old", ThemeFunctions.getThemesDir(LandadexScreen.gs) + "Gone_7_Old", "#000000", 1);
		stale.id = 7;
		stale.startDateString = "2020-01-01";
		stale.endDateString = "2099-12-31";
		stale.startTimeString = "00:00:00";
		stale.endTimeString = "23:59:59";
		stale.save();
		new File(stale.assetPath).mkdirs();
		Files.write(new File(stale.assetPath, "theme.png").toPath(), new byte[] { 1 });

		run(started);
		// Each row is flattened to id, name, company, colour, frequency and link and joined in id
		// order, so the single string also proves there are exactly two rows.
		assertEquals("101 Summer Orange Sunny Juice #ffffff 2 http://www.example.com/sunny-juice, "
				+ "102 Evening Blue Lake Bank #ffe066 3 http://www.example.com/lake-bank", ThemeFunctionsTest.query("SELECT group_concat(r, ', ') FROM "
				+ "(SELECT id||' '||name||' '||company||' '||color||' '||frequency||' '||action_link AS r FROM themes ORDER BY id)"));
		File image = new File(ThemeFunctions.getThemesDir(LandadexScreen.gs) + "SunnyJuice_101_SummerOrange/theme.png");
		assertArrayEquals(AdvertServer.class.getResourceAsStream("sunny-juice-theme.png").readAllBytes(), Files.readAllBytes(image.toPath()));
		assertFalse(new File(stale.assetPath).exists());

		// an image of the server's size is not fetched again
		byte[] same = new byte[(int) image.length()];
		Files.write(image.toPath(), same);
		run(started);
		assertArrayEquals(same, Files.readAllBytes(image.toPath()));
	}

	public static void run(Intent intent) throws InterruptedException {
		// Flags are 0 and the start id is 1. The wait ends only once the service has stopped
		// itself, so its work is done before the caller checks anything.
		ServiceController<ThemeDownloadService> service = Robolectric.buildService(ThemeDownloadService.class, intent).create().startCommand(0, 1);
		Game.waitFor("the download service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
	}
}
