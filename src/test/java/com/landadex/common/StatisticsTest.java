/*
 * Checks the profile screens while the device has no network. offline runs before each test,
 * clearing the active network and resetting the server, then waits for the app's connection flag
 * to fall. openStatistics is shared with MenusTest; click presses a dialog button by its label,
 * and drawn looks among the engine's entities for a sprite of a given width so the picked avatar
 * can be recognised. The Gallery provider hands a picked image's path back through a content Uri.
 */
package com.landadex.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile without internet: statistics screen, first-run e-mail choice, avatar. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Before
	public void offline() throws InterruptedException {
		// With no active network the app has nothing to reconnect over after the reset below.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// an earlier test's connection is dropped, and offline none comes back
		com.landadex.server.GameServer.reset();
		Game.waitFor("the connection to drop", () -> !NetworkGame.isConnected);
	}

	static void openStatistics() throws InterruptedException {
		// This point on the main menu opens the statistics screen, as the wait confirms.
		Game.touch(360, 448);
		Game.waitFor("the statistics screen", () -> LandadexScreen.screenType == ScreenType.STATISTICS);
	}

	static void click(Dialog dialog, String label) {
		ArrayList<View> views = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
		// The last match is pressed, so if the label appears more than once the view found last
		// wins.
		views.get(views.size() - 1).performClick();
	}

	static boolean drawn(int avatarWidth) {
		// Matches on the texture region's width, which for the avatar is the picked bitmap's width
		// (63 in pickedImageBecomesTheAvatar).
		return Game.entities().stream().anyMatch(e -> e instanceof Sprite && ((Sprite) e).getTextureRegion().getWidth() == avatarWidth);
	}

	@Test
	public void profileButtonShowsTheStoredStatistics() throws Exception {
		// The stored counts give the shown values: played 4 + 2 = 6, won 3 + 1 = 4, lost 6 - 4 =
		// 2, points 120.
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putBoolean("stats_moved", true)
				.putInt("playedLocaltotal", 4).putInt("playedJokertotal", 2).putInt("wonLocaltotal", 3)
				.putInt("wonJokertotal", 1).putInt("pointstotal", 120).commit();
		Game.start("player.one@example.com");
		openStatistics();
		assertTrue(Game.texts().containsAll(Arrays.asList("player.one", "Games Played", "Games Won", "Games Lost", "Rank", "Total Points")));
		// No rank is stored and the device is offline, so the rank shows N/A.
		assertEquals(Arrays.asList(": 6", ": 4", ": 2", ": N/A", ": 120"),
				Game.texts().stream().filter(t -> t.startsWith(":")).collect(Collectors.toList()));
		assertTrue(LandadexScreen.tipsManager.tipShowing);

		// Touching the name needs the network, so only a toast appears and no dialog opens.
		Game.touch(Game.text("player.one"));
		assertEquals("Internet connection required.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void displayAccountInfoForAnotherScreenDoesNothing() throws Exception {
		Game.start("player.one@example.com");
		openStatistics();
		int count = Game.entities().size();
		// Asked for the main menu while the statistics screen shows, the call must add no
		// entities; the short sleep gives any change time to appear.
		MainMenuFunctions.displayAccountInfo(true, true, ScreenType.MAIN_MENU);
		Thread.sleep(100);
		assertEquals(count, Game.entities().size());
		assertFalse(Game.texts().contains("0 Points"));
	}

	@Test
	public void firstRunWithSeveralAccountsAsksForTheEmail() throws Exception {
		// With two accounts on the device the app asks which e-mail to use before the main menu.
		Game.start("first@example.com", "second@example.com");
		Game.waitFor("the e-mail choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner list = dialog.findViewById(R.id.email_accounts_list);
		assertEquals(Arrays.asList("first@example.com", "second@example.com"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		// Picking the second entry and pressing OK stores that e-mail and moves on to the main
		// menu.
		list.setSelection(1);
		click(dialog, "OK");
		assertFalse(dialog.isShowing());
		assertEquals("second@example.com", Statistics.getEmail());
		assertEquals(ScreenType.MAIN_MENU, LandadexScreen.screenType);
		assertTrue(Game.texts().contains("Classic"));
	}

	/** The gallery: one row whose DATA column is the path of the content Uri. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * The row has one value, so the projection must name one column; it returns the Uri's
		 * path, here the cached file's path.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Test
	public void pickedImageBecomesTheAvatar() throws Exception {
		LandadexScreen activity = Game.start("player.one@example.com");
		openStatistics();
		// This point on the statistics screen starts a chooser for a result with request code 3,
		// wrapping a GET_CONTENT pick for images.
		Game.touch(140, 200);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		File image = new File(activity.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A 63-pixel-wide bitmap lets drawn recognise the avatar by width.
			Bitmap.createBitmap(63, 45, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		// The result is delivered between pause and resume, as when the activity comes back from
		// the picker.
		Game.controller.pause();
		// The content Uri's path is the image's absolute path, which Gallery hands back to the
		// app.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test" + image.getPath())));
		Game.controller.resume();
		Game.waitFor("the picked avatar on the statistics screen", () -> drawn(63));
		// The avatar must still be drawn after going back to the main menu.
		Game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(ScreenType.MAIN_MENU, LandadexScreen.screenType);
		assertTrue(drawn(63));
	}
}
