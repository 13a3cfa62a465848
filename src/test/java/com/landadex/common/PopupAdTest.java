/*
 * Tests the main-menu popup ad built from a push that arrived before the app started. downloadedAd
 * pushes the ad through the service, marks its download finished in the shadow download manager
 * and, when asked, copies a real image to the download's destination; the app then handles the ad
 * when it starts. Every test ends with the menu back, the ad's preferences cleared and its
 * download removed.
 */
package com.landadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.anddev.andengine.entity.sprite.Sprite;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The popup ad on the main menu after its push and download. */
@RunWith(RobolectricTestRunner.class)
public class PopupAdTest {

	/** An ad push before the game runs; the host then finishes its download (with the image file or without). */
	private static void downloadedAd(boolean withClose, boolean withFile) throws Exception {
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		// A dummy request is queued and removed first, so the ad's request gets an id after one
		// already used.
		manager.remove(manager.enqueue(new DownloadManager.Request(Uri.parse("http://adverts.example/other")))); // real ids start at 1
		MessagingServiceTest.pushAd("popup.png", withClose);
		DownloadManager.Request request = MessagingServiceTest.downloads().getRequest(Prefs.getLong("current_ad_download_id", -1));
		// Only the status is set here; without the copy below the download counts as finished but
		// has no image.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The destination is a file URI, so it is turned into a path before the bundled image is
		// copied there.
		if (withFile)
			Files.copy(Paths.get("assets/gfx/tips.png"), new File(URI.create(shadowOf(request).getDestination().toString())).toPath());
	}

	/**
	 * Pause-scene children are told apart by width: 500 is the popup and 40 the close button, the
	 * sizes in the push's rectangles; every child is cast to Sprite.
	 */
	private static Sprite popupSprite(int width) {
		for (int i = 0; i < LandadexScreen.mPauseScene.getChildCount(); i++)
			if (((Sprite) LandadexScreen.mPauseScene.getChild(i)).getWidth() == width)
				return (Sprite) LandadexScreen.mPauseScene.getChild(i);
		throw new AssertionError("no popup sprite " + width + " wide");
	}

	private static void assertBackOnTheMenuWithoutTheAd() throws InterruptedException {
		// The menu must be back with no child scene left, and "Classic" must appear once, so the
		// menu is not drawn twice.
		Game.waitFor("the menu without the ad", () -> !MainMenuFunctions.popupAdShowing && LandadexScreen.scene.getChildScene() == null
				&& LandadexScreen.screenType == ScreenType.MAIN_MENU && Game.texts().contains("Classic"));
		assertEquals(1, Collections.frequency(Game.texts(), "Classic"));
		// Closing the ad clears its stored id and data and removes its download.
		assertEquals(-1, Prefs.getLong("current_ad_download_id", -1));
		assertNull(Prefs.getString("current_ad_data", null));
		assertEquals(0, MessagingServiceTest.downloads().getRequestCount());
	}

	@Test
	public void touchingTheAdOpensItsLinkAndShowsTheMenu() throws Exception {
		downloadedAd(true, true);
		Game.start("player.one@example.com");
		Game.waitFor("the popup ad", () -> MainMenuFunctions.popupAdShowing);
		Game.touch(popupSprite(500));
		assertBackOnTheMenuWithoutTheAd();
		Game.waitFor("the link opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://studio.example/offer", opened.getDataString());
	}

	@Test
	public void closeButtonShowsTheMenu() throws Exception {
		downloadedAd(true, true);
		Game.start("player.one@example.com");
		Game.waitFor("the popup ad", () -> MainMenuFunctions.popupAdShowing);
		Game.touch(popupSprite(40));
		assertBackOnTheMenuWithoutTheAd();
		// The close button must not open the link.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void backKeyClosesTheAd() throws Exception {
		downloadedAd(false, true);
		Game.start("player.one@example.com");
		Game.waitFor("the popup ad", () -> MainMenuFunctions.popupAdShowing);
		Game.key(android.view.KeyEvent.KEYCODE_BACK);
		assertBackOnTheMenuWithoutTheAd();
		// Back closes only the ad and does not end the activity, unlike back on the plain main
		// menu.
		assertFalse(Game.controller.get().isFinishing());
	}

	@Test
	public void brokenAdIsRemoved() throws Exception {
		downloadedAd(false, false);
		Game.start("player.one@example.com");
		// With the download finished but no file there, the app removes the download and shows the
		// menu without the ad.
		Game.waitFor("the download removed", () -> MessagingServiceTest.downloads().getRequestCount() == 0);
		Game.waitFor("the menu", () -> Game.texts().contains("Classic"));
		assertFalse(MainMenuFunctions.popupAdShowing);
		assertNull(LandadexScreen.scene.getChildScene());
		assertEquals(1, Collections.frequency(Game.texts(), "Classic"));
	}
}
