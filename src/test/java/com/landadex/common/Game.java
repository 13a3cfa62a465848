package com.landadex.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.landadex.adverts.AdvertServer;
import com.landadex.server.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the program as a player does: starts it with the stand-in servers, waits while the UI
 * thread runs, reads the texts on the screen and touches the screen.
 */
public class Game {
	public static ActivityController<LandadexScreen> controller;

	/**
	 * Starts the servers and the launcher activity with these device accounts, up to the whole main
	 * menu, which the update thread builds after setting the screen type (an earlier activity of the
	 * same test class is destroyed first; offline, no players count comes).
	 */
	public static LandadexScreen start(String... emails) throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		LandadexScreen.screenType = ScreenType.SPLASH; // as in a new process, so the old menu is not taken for the new one
		GameServer.start();
		AdvertServer.start();
		for (String email : emails)
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
		controller = Robolectric.buildActivity(LandadexScreen.class).setup();
		waitFor("the whole main menu with its online players", () -> LandadexScreen.screenType == ScreenType.MAIN_MENU
				&& LandadexScreen.scene == controller.get().getEngine().getScene()
				&& texts().stream().anyMatch(t -> t.matches("-?\\d+ Points")) // the last text showMenuScreen attaches
				&& (!Utils.hasInternetConnection() || texts().stream().anyMatch(t -> t.matches("(No|\\d+) Players? Online"))));
		return controller.get();
	}

	/** Runs the UI thread until the condition holds, failing after 30 s. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	/** The texts of the scene and of its child scenes, front last. */
	public static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (IEntity entity : entities())
			if (entity instanceof Text)
				texts.add(((Text) entity).getText().trim());
		return texts;
	}

	public static List<IEntity> entities() {
		List<IEntity> all = new ArrayList<IEntity>();
		for (Scene s = LandadexScreen.scene; s != null; s = s.getChildScene())
			collect(s, all);
		return all;
	}

	private static void collect(IEntity entity, List<IEntity> all) {
		for (int i = 0; i < entity.getChildCount(); i++) {
			all.add(entity.getChild(i));
			collect(entity.getChild(i), all);
		}
	}

	public static Text text(String text) {
		for (IEntity entity : entities())
			if (entity instanceof Text && ((Text) entity).getText().trim().equals(text))
				return (Text) entity;
		throw new AssertionError("no text " + text + " in " + texts());
	}

	/** Presses and releases a key on the activity. */
	public static void key(int keyCode) throws InterruptedException {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			controller.get().dispatchKeyEvent(new KeyEvent(action, keyCode));
		waitFor("the key", () -> true);
	}

	/** Touches the centre of a shape as it stands on the screen. */
	public static void touch(Shape shape) throws InterruptedException {
		float[] c = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
		touch(c[0], c[1]);
	}

	/** Touches the screen at camera coordinates: down, then up. */
	public static void touch(float x, float y) throws InterruptedException {
		View view = controller.get().findViewById(android.R.id.content);
		float px = x * view.getWidth() / LoadingGameScreen.CAMERA_WIDTH;
		float py = y * view.getHeight() / LoadingGameScreen.CAMERA_HEIGHT;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(t, t, action, px, py, 0);
			controller.get().dispatchTouchEvent(event);
			event.recycle();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
