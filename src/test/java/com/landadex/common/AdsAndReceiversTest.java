/*
 * Checks the banner ad's place on the main menu and the pause menu, and the share chooser and the
 * theme's link on the game-over screen. It also checks that push notifications become toasts only
 * while the activity is resumed, and which online or offline messages go out at start, on a boot
 * broadcast and after pause. bannerShown, classicGame, nextStartedActivity and sent are shared
 * helpers. sent reads the messages the program logs under the tag "Landadex". Each test first
 * calls Game.start, which destroys the previous activity.
 */
package com.landadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.Shape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Banner ad, push toast, BootReceiver, online status, share and the theme's action link. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndReceiversTest {

	private static boolean bannerShown(View banner, int gravity) {
		// Masking keeps only the vertical bits, so a gravity of BOTTOM | CENTER_HORIZONTAL still
		// matches BOTTOM.
		return banner.getParent() == LandadexScreen.frameContainer
				&& (((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK) == gravity;
	}

	private static void classicGame() throws Exception {
		// Game.entities lists the entities depth-first, so index + 1 is the entity drawn right
		// after the "Classic" label.
		List<IEntity> entities = Game.entities(); // the mode's button follows its label
		Game.touch((Shape) entities.get(entities.indexOf(Game.text("Classic")) + 1));
		// A null child scene means no pause or game-over scene covers the new game.
		Game.waitFor("a classic game", () -> LandadexScreen.screenType == ScreenType.CLASSIC && LandadexScreen.scene.getChildScene() == null);
	}

	@Test
	public void bannerShowsOnMenuAndPauseAndLeavesWithTheScreen() throws Exception {
		Game.start("player.one@example.com");
		// The menu's view is kept because adView is read again later for the pause banner, which
		// must sit at the top.
		final View menuBanner = CommonGameFunctions.adView;
		Game.waitFor("the menu banner", () -> bannerShown(menuBanner, Gravity.BOTTOM));
		classicGame();
		Game.waitFor("the menu banner removed", () -> menuBanner.getParent() == null);
		// The menu key is sent to onKeyUp directly, which pauses the running game.
		Game.controller.get().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Game.waitFor("the pause banner", () -> bannerShown(CommonGameFunctions.adView, Gravity.TOP));
		// The container holds two children: the pause banner and one other view. The menu banner
		// was not left behind.
		assertEquals(1, LandadexScreen.frameContainer.getChildCount() - 1);
	}

	@Test
	public void gameOverSharesAndOpensTheThemeLink() throws Exception {
		Game.start("player.one@example.com");
		classicGame();
		// the end of a game, as the game's rules call it
		LandadexScreen.gs.runOnUpdateThread(() -> LandadexScreen.showGameOver(true));
		// A scale of 1 means the game-over scene has finished growing, so touches land where it is
		// drawn.
		Game.waitFor("the game over screen and its banner", () -> LandadexScreen.shareIcon != null
				&& LandadexScreen.shareIcon.getParent() == LandadexScreen.mPauseScene && LandadexScreen.mPauseScene.getScaleX() == 1
				&& bannerShown(CommonGameFunctions.adView, Gravity.TOP));
		Game.touch(LandadexScreen.shareIcon);
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Landadex is super cool"));
		// A touch near the top-left corner of the camera opens the theme's link.
		Game.touch(40, 40);
		Intent link = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(LandadexScreen.theme.actionLink, link.getDataString());
	}

	private static Intent nextStartedActivity() throws InterruptedException {
		// peek only checks that an activity was started. get then takes it off the queue, so the
		// next call waits for the next activity.
		Game.waitFor("an activity started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void notificationPushIsToastedOnlyWhileTheGameIsVisible() throws Exception {
		Game.start("player.one@example.com");
		MessagingServiceTest.push("notification_body", "Weekly prizes are out");
		Game.waitFor("the toast", () -> ShadowToast.showedToast("Weekly prizes are out"));
		// Once paused, a push must not make a toast.
		Game.controller.pause();
		MessagingServiceTest.push("notification_body", "Monthly prizes are out");
		// A condition that is always true idles the main looper once, so a toast, if one were
		// posted, would show before the check.
		Game.waitFor("the UI thread", () -> true);
		assertFalse(ShadowToast.showedToast("Monthly prizes are out"));
	}

	private static boolean sent(int serverAction) {
		// The number must be followed by "," or "}". With 6, a line holding "serverAction":6}
		// matches, while one holding "serverAction":60 does not.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Landadex"))
			if (item.msg.startsWith("SENDING MESSAGE") && item.msg.matches(".*\"serverAction\":" + serverAction + "[,}].*"))
				return true;
		return false;
	}

	@Test
	public void bootReceiverGoesOnlineWhileVisibleAndOfflineOtherwise() throws Exception {
		Game.start("player.one@example.com");
		// Game.text throws if the text is missing, so this line checks that the status is shown.
		Game.text("Online"); // the status on the main menu
		Game.waitFor("online sent at the start", () -> sent(6));
		// Clearing the log makes the next sent(6) count only what the broadcast caused.
		ShadowLog.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Game.waitFor("online sent", () -> sent(6));
		Game.controller.pause();
		Game.waitFor("offline sent by onPause", () -> sent(7));
		ShadowLog.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Game.waitFor("offline sent", () -> sent(7));
		// While paused, the broadcast sent offline and never online.
		assertFalse(sent(6));
	}
}
