package com.landadex.timed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landadex.common.Card;
import com.landadex.common.Color;
import com.landadex.common.CommonGameFunctions;
import com.landadex.common.Game;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Local;
import com.landadex.common.ScreenType;
import com.landadex.common.Value;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedGameTest {

	private static void timed() throws InterruptedException {
		Local.deal((Runnable) () -> CommonGameFunctions.newGame(ScreenType.TIMED, false));
		Game.waitFor("the clock", () -> clock() > 0);
	}

	/** The seconds the clock shows, or -1. */
	private static int clock() {
		for (String t : Game.texts())
			if (t.matches("\\d\\d:\\d\\d:\\d\\d"))
				return Integer.parseInt(t.substring(3, 5)) * 60 + Integer.parseInt(t.substring(6));
		return -1;
	}

	private static void award(int seconds) throws InterruptedException {
		Local.onEngine(() -> TimedGameFunctions.awardTime(seconds));
	}

	/** Leaves this many seconds on the clock: read and set on the update thread, where it runs down. */
	private static void leave(int seconds) throws InterruptedException {
		Local.onEngine(() -> TimedGameFunctions.awardTime(seconds - clock()));
	}

	/** The least the clock can show this long after it showed so much: a second off a second, one more for one under way. */
	private static long least(int shown, long since) {
		return shown - 1 - (System.nanoTime() - since) / 1000000000L;
	}

	/** newGame(TIMED): the deal, the clock running down from 45 s, a valid card played, the computer answers. */
	@Test
	public void timedFromNewGame() throws Exception {
		Game.start("timed@example.com");
		long asked = System.nanoTime();
		timed();
		assertEquals(7, Local.cards(true).size());
		int start = clock();
		assertTrue(start <= 45 && start >= least(45, asked));
		Local.shown("Gold");
		Game.waitFor("a second less", () -> clock() < start);
		Local.playAndSeeAnswer();
	}

	/**
	 * The medal follows the seconds used; at 0 the timed game-over screen shows, and replay starts a
	 * new game; the pause menu stops the clock; back saves, and the next timed game loads the save;
	 * time taken below 0 ends the game.
	 */
	@Test
	public void clockMedalsPauseAndSave() throws Exception {
		Game.start("clock@example.com");
		timed();
		leave(25);
		Local.shown("Silver");
		award(-10);
		Local.shown("Bronze");
		leave(2);
		Game.waitFor("the game over", () -> LandadexScreen.gameOver && LandadexScreen.scene.hasChildScene());
		Local.shown("Your Time:", "Best Time:", "Points:", "0");
		assertTrue(Game.texts().stream().anyMatch(t -> t.endsWith("[Bronze]")));
		long replayed = System.nanoTime();
		Local.deal(Local.sprite(LandadexScreen.resumeTextureRegion));
		Game.waitFor("a new clock", () -> clock() > 0);
		assertTrue(clock() >= least(45, replayed));

		Local.pause();
		int paused = clock();
		Thread.sleep(1500);
		assertEquals(paused, clock());
		Game.touch(Local.sprite(LandadexScreen.resumeTextureRegion));
		Game.waitFor("the clock again", () -> clock() < paused);

		Local.playAndSeeAnswer();
		String state = Local.settled();
		long left = System.nanoTime();
		int saved = clock();
		Local.back();
		timed();
		Local.resumed(state, "Loading saved game...");
		assertTrue(clock() <= saved && clock() >= least(saved, left));

		leave(-1); // time taken past 0 ends the game too
		Game.waitFor("the game over", () -> LandadexScreen.gameOver && LandadexScreen.scene.hasChildScene());
	}

	/**
	 * TimedHand.isValidMove branch by branch; my eight and two add time and points through
	 * awardTime; my cut with the lower count wins the timed game over screen with its points.
	 */
	@Test
	public void rulesOfPlay() throws Exception {
		Game.start("timedrules@example.com");
		timed();
		award(60);
		Color b = Local.suit(0), z = Local.suit(1);
		Card eight = Local.card(Value.EIGHT, b), two = Local.card(Value.TWO, b), seven = Local.seven();
		Local.arrange(new Card[] { eight, two, Local.plain(b, 3, 1)[0], Local.plain(z, 3, 1)[0], seven }, Local.plain(z, 0, 3));
		Local.classicRules();
		TimedMyHand me = TimedGameFunctions.myHand;

		int points = me.gamePoints;
		Local.play(eight);
		Game.waitFor("the eight played", () -> eight.isOnTable && me.chainLength == 1);
		Local.myTurn();
		int before = clock();
		Local.play(two);
		Game.waitFor("the time my two adds", () -> two.isOnTable && clock() > before); // else the clock only runs down
		Game.waitFor("the computer's two cards", () -> Local.cards(false).size() == 5);
		Local.myTurn();
		assertEquals(points + 6, me.gamePoints);
		Local.shown(String.valueOf(me.gamePoints));

		// my cut, counting 9 + 9 against more: the timed game over, won with the gold points
		Local.onTable(null, null);
		Local.play(seven);
		Game.waitFor("the game over", () -> LandadexScreen.gameOver && LandadexScreen.scene.hasChildScene());
		assertNotNull(Local.sprite(LandadexScreen.youWinTextureRegion));
		Local.shown("18", "Your Time:", "30");
		Game.touch(Local.sprite(LandadexScreen.pauseMenuMenuTextureRegion));
		Game.waitFor("the main menu", () -> LandadexScreen.screenType == ScreenType.MAIN_MENU);
	}
}
