package com.landadex.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.landadex.common.AskSprite;
import com.landadex.common.AskingTextures;
import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Color;
import com.landadex.common.Game;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Local;
import com.landadex.common.ScreenType;
import com.landadex.common.Statistics;
import com.landadex.common.Turn;
import com.landadex.common.Value;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassicGameTest {

	private static void classic() throws InterruptedException {
		Local.deal(Local.sprite(LandadexScreen.mainMenuClassicTextureRegion));
	}

	/** The four of a suit other than the cutter's. */
	private static Card four(int suit) {
		return Local.card(Value.FOUR, Local.suit(suit));
	}

	/** Main menu "Classic": seven cards each, the cutter and the deck; a valid card played, the computer answers. */
	@Test
	public void classicFromTheMainMenu() throws Exception {
		Game.start("classic@example.com");
		classic();
		assertEquals(ScreenType.CLASSIC, LandadexScreen.screenType);
		assertEquals(7, Local.cards(true).size());
		Sprite cutter = LandadexScreen.cutterSprite;
		assertTrue(cutter.getX() == 380 && cutter.getY() == 189 && cutter.getRotation() == 270);
		assertTrue(Game.entities().stream().anyMatch(e -> e instanceof CardSprite && ((CardSprite) e).card == null && e.getX() == 410));
		Card played = Local.playAndSeeAnswer();
		assertFalse(played.dragable);
	}

	/**
	 * The pause button and the menu key show and hide the pause menu; restart deals anew; back saves
	 * the game and shows the main menu, the next classic game resumes it; the menu button leaves.
	 */
	@Test
	public void pauseSaveAndResume() throws Exception {
		Game.start("pause@example.com");
		classic();
		Local.pause();
		Game.touch(Local.sprite(LandadexScreen.resumeTextureRegion));
		Game.waitFor("the game again", () -> !LandadexScreen.isPaused && !LandadexScreen.scene.hasChildScene());
		Game.key(KeyEvent.KEYCODE_MENU);
		assertTrue(LandadexScreen.isPaused && LandadexScreen.scene.getChildScene() == LandadexScreen.mPauseScene);
		Game.key(KeyEvent.KEYCODE_MENU);
		Game.waitFor("the game again", () -> !LandadexScreen.isPaused && !LandadexScreen.scene.hasChildScene());
		Local.pause();
		Local.deal(Local.sprite(LandadexScreen.restartTextureRegion));
		assertEquals(7, Local.cards(true).size());

		Local.playAndSeeAnswer();
		String state = Local.settled();
		Local.back();
		classic();
		Local.resumed(state, "Welcome back!");
		Local.pause();
		Game.touch(Local.sprite(LandadexScreen.pauseMenuMenuTextureRegion));
		Game.waitFor("the main menu", () -> LandadexScreen.screenType == ScreenType.MAIN_MENU);
	}

	/** ClassicHand.isValidMove; an eight keeps the turn, an invalid card goes back, a two, an ace asks a suit (again when resumed). */
	@Test
	public void rulesOfPlay() throws Exception {
		Game.start("rules@example.com");
		classic();
		Color b = Local.suit(0), z = Local.suit(1);
		Card ace = Local.card(Value.ACE, b), eight = Local.card(Value.EIGHT, b), two = Local.card(Value.TWO, b);
		Card zMine = Local.plain(z, 3, 1)[0];
		Local.arrange(new Card[] { ace, eight, two, Local.plain(b, 3, 1)[0], zMine }, Local.plain(z, 0, 3));
		Local.classicRules();
		ClassicMyHand me = ClassicGameFunctions.myHand;

		Local.play(eight);
		Game.waitFor("the eight played", () -> eight.isOnTable && me.chainLength == 1);
		Local.myTurn();
		CardSprite refused = Local.sprite(zMine, Local.cards(true));
		Local.play(zMine);
		Local.myTurn();
		assertTrue(Local.cards(true).contains(refused) && !zMine.isOnTable && refused.getX() == refused.initailX);
		// the two scores the chain and 2; the computer, with no two, draws two
		Local.play(two);
		Game.waitFor("the computer's two cards", () -> LandadexScreen.turn == Turn.MYTURN && Local.cards(false).size() == 5);
		assertEquals(3, me.gameScore);
		Local.play(ace);
		Game.waitFor("the suits", () -> LandadexScreen.askSpritesShowing && me.hasPendingAsk);
		assertEquals(4, me.gameScore);
		// back before choosing: the save resumed, in a new process too (no turn yet), asks the suit again
		Local.back();
		LandadexScreen.turn = null;
		classic();
		Game.waitFor("the suits again", () -> LandadexScreen.askSpritesShowing && ClassicGameFunctions.myHand.hasPendingAsk);
		for (AskSprite s : AskingTextures.askSprites)
			if (s.color == z) {
				Game.waitFor("the suit in its place", () -> s.getX() == s.posX && s.getY() == s.posY);
				Game.touch(s);
			}
		int i = Local.table().indexOf(Local.sprite(ace, Local.table())) + 1;
		Game.waitFor("the computer's card", () -> Local.table().size() > i);
		assertEquals(z, Local.table().get(i).card.mColor);
	}

	/**
	 * The cutter seven ends the game: both hands are shown with their counts, the lower count wins,
	 * equal counts lose for the one who cut, a higher count too; points, stars and statistics; replay and menu buttons.
	 */
	@Test
	public void cutterEndsTheGame() throws Exception {
		Game.start("cutter@example.com");
		classic();
		Local.arrange(new Card[] { Local.seven(), four(0) }, Local.plain(Local.suit(1), 0, 5));
		int droidCount = ClassicGameFunctions.droidHand.getCount();
		Local.play(Local.seven());
		Local.gameOver();
		Local.shown("4", "" + droidCount, "Game points: 13", "Total points: 13");
		assertTrue(Local.cards(false).stream().allMatch(s -> s.card.show));
		assertEquals(2, Game.entities().stream().filter(e -> e instanceof Sprite
				&& ((Sprite) e).getTextureRegion() == LandadexScreen.goldenStarTextureRegion).count());
		Game.waitFor("the statistics", () -> Statistics.getGamesPlayed("playedLocal", "total") == 1
				&& Statistics.getGamesWon("wonLocal", "total") == 1 && Statistics.getPoints("total") == 13);

		// replay; equal counts: the one who cut loses, the computer gets 5 and 5 for not picking
		Local.deal(Local.sprite(LandadexScreen.replayTextureRegion));
		Local.arrange(new Card[] { Local.seven(), four(0) }, four(1));
		int droidScore = ClassicGameFunctions.droidHand.gameScore;
		Local.play(Local.seven());
		Local.gameOver();
		Local.shown("Game points: 0");
		assertNotNull(Local.sprite(LandadexScreen.youLoseTextureRegion));
		assertEquals(droidScore + 10, ClassicGameFunctions.droidHand.gameScore);

		// menu, Classic again: the computer cuts with the lower count and wins, 3 + 5
		Game.touch(Local.sprite(LandadexScreen.pauseMenuMenuTextureRegion));
		Game.waitFor("the main menu", () -> LandadexScreen.screenType == ScreenType.MAIN_MENU);
		classic();
		Card mine = Local.plain(LandadexScreen.cutter.mColor, 0, 1)[0];
		Local.arrange(new Card[] { mine, Local.card(Value.KING, Local.suit(0)), Local.card(Value.QUEEN, Local.suit(0)) }, Local.seven(), four(1));
		int before = ClassicGameFunctions.droidHand.gameScore;
		Local.play(mine);
		Local.gameOver();
		assertEquals(before + 8, ClassicGameFunctions.droidHand.gameScore);
		assertNotNull(Local.sprite(LandadexScreen.youLoseTextureRegion));
		Game.waitFor("the statistics", () -> Statistics.getGamesPlayed("playedLocal", "total") == 3
				&& Statistics.getGamesWon("wonLocal", "total") == 1);

		// replay: the computer cuts with the higher count and loses, 5 and 5 for not picking to me
		Local.deal(Local.sprite(LandadexScreen.replayTextureRegion));
		Card low = Local.plain(LandadexScreen.cutter.mColor, 0, 1)[0];
		Local.arrange(new Card[] { low, four(0) }, Local.seven(), Local.card(Value.KING, Local.suit(1)));
		Local.play(low);
		Local.gameOver();
		Local.shown("Game points: 10");
		assertNotNull(Local.sprite(LandadexScreen.youWinTextureRegion));
	}
}
