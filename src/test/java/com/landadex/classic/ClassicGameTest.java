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
import com.landadex.common.Utils;
import com.landadex.common.Value;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassicGameTest {

	private static void classic() throws InterruptedException {
		Game.touch(Local.sprite(LandadexScreen.mainMenuClassicTextureRegion));
		Local.myTurn();
	}

	/** Main menu "Classic": seven cards each, the cutter and the deck; a valid card played, the computer answers. */
	@Test
	public void classicFromTheMainMenu() throws Exception {
		Game.start("classic@example.com");
		classic();
		assertEquals(ScreenType.CLASSIC, LandadexScreen.screenType);
		assertEquals(7, Local.cards(true).size());
		assertTrue(LandadexScreen.cutterSprite.getX() == 380 && LandadexScreen.cutterSprite.getY() == 189
				&& LandadexScreen.cutterSprite.getRotation() == 270);
		assertEquals(410, Local.deck().getX(), 0);
		Card played = Local.playAndSeeAnswer();
		assertTrue(played.isOnTable && !played.dragable);
	}

	/**
	 * Pause button and menu key show and hide the pause menu; restart deals anew; back saves the game
	 * and shows the main menu, and the next classic game resumes it.
	 */
	@Test
	public void pauseSaveAndResume() throws Exception {
		Game.start("pause@example.com");
		classic();
		Local.pause();
		Game.touch(Local.sprite(LandadexScreen.resumeTextureRegion));
		Game.waitFor("the game again", () -> !LandadexScreen.isPaused && !LandadexScreen.scene.hasChildScene());
		Local.key(KeyEvent.KEYCODE_MENU);
		assertTrue(LandadexScreen.isPaused && LandadexScreen.scene.getChildScene() == LandadexScreen.mPauseScene);
		Local.key(KeyEvent.KEYCODE_MENU);
		Game.waitFor("the game again", () -> !LandadexScreen.isPaused && !LandadexScreen.scene.hasChildScene());
		Local.pause();
		Object before = ClassicGameFunctions.myHand;
		Game.touch(Local.sprite(LandadexScreen.restartTextureRegion));
		Local.myTurn();
		assertTrue(ClassicGameFunctions.myHand != before && Local.cards(true).size() == 7);

		Local.playAndSeeAnswer();
		String state = Local.settled();
		Local.key(KeyEvent.KEYCODE_BACK);
		assertEquals(ScreenType.MAIN_MENU, LandadexScreen.screenType);
		assertFalse(Utils.getSavedGame(ScreenType.CLASSIC).isEmpty());
		classic();
		Game.waitFor("the welcome", () -> "Welcome back!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(state, Local.state());
		assertEquals("", Utils.getSavedGame(ScreenType.CLASSIC));
		for (CardSprite s : LandadexScreen.scene.spriteList)
			assertTrue("a table card on the screen", s.getY() < 480 - 55);
		Local.pause();
		Game.touch(Local.sprite(LandadexScreen.pauseMenuMenuTextureRegion));
		Game.waitFor("the main menu", () -> LandadexScreen.screenType == ScreenType.MAIN_MENU);
	}

	/** ClassicHand.isValidMove, branch by branch, and the ace, two, eight and invalid touches. */
	@Test
	public void rulesOfPlay() throws Exception {
		Game.start("rules@example.com");
		classic();
		Color b = Local.otherSuit(0), z = Local.otherSuit(1);
		Card ace = Card.valueOf("ACE_" + b), eight = Card.valueOf("EIGHT_" + b), two = Card.valueOf("TWO_" + b);
		Card nine = Local.plain(b, 3, 1)[0], zMine = Local.plain(z, 3, 1)[0], seven = Local.cutterSeven();
		Card[] droid = Local.plain(z, 0, 3);
		Local.arrange(new Card[] { ace, eight, two, nine, zMine }, droid);
		ClassicMyHand me = ClassicGameFunctions.myHand;
		// the first card: anything, the cutter only with a count of 25 or less (here 15+8+20+9+x)
		assertTrue(me.isValidMove(zMine) && me.isValidMove(Card.KING_HEART));
		assertFalse(me.isValidMove(seven));
		LandadexScreen.valueOnTable = Value.KING;
		LandadexScreen.colorOnTable = seven.mColor;
		assertFalse(me.isValidMove(seven));
		LandadexScreen.valueOnTable = null;
		LandadexScreen.colorOnTable = null;

		// an eight keeps the turn and starts a chain
		Local.play(eight);
		Game.waitFor("the eight played", () -> eight.isOnTable && me.chainLength == 1);
		Local.myTurn();
		// a card of neither value nor suit is refused and goes back to its place
		CardSprite refused = Local.sprite(zMine);
		Local.play(zMine);
		Local.myTurn();
		assertTrue(Local.cards(true).contains(refused) && !zMine.isOnTable && refused.getX() == refused.initailX);
		// a two scores the chain and 2, and the computer, with no two, draws two
		Local.play(two);
		Game.waitFor("the computer's two cards", () -> LandadexScreen.turn == Turn.MYTURN && Local.cards(false).size() == 5);
		assertEquals(3, me.gameScore);
		// an ace asks for a suit; the computer follows the suit asked
		Local.play(ace);
		Game.waitFor("the suits", () -> LandadexScreen.askSpritesShowing && me.hasPendingAsk);
		assertEquals(4, me.gameScore);
		for (AskSprite s : AskingTextures.askSprites)
			if (s.color == z) {
				Game.waitFor("the suit in its place", () -> s.getX() == s.posX && s.getY() == s.posY);
				Game.touch(s);
			}
		int i = LandadexScreen.scene.spriteList.indexOf(Local.table(ace)) + 1;
		Game.waitFor("the computer's card", () -> LandadexScreen.scene.spriteList.size() > i);
		Local.myTurn();
		CardSprite asked = LandadexScreen.scene.spriteList.get(i);
		assertEquals(z, asked.card.mColor);

		// now the count is 9 + a plain card: the cutter goes on an empty table and on its suit or value
		LandadexScreen.valueOnTable = null;
		LandadexScreen.colorOnTable = null;
		assertTrue(me.isValidMove(seven));
		LandadexScreen.valueOnTable = Value.KING;
		LandadexScreen.colorOnTable = seven.mColor;
		assertTrue(me.isValidMove(seven));
		// a pending two: only a two
		LandadexScreen.valueOnTable = Value.TWO;
		LandadexScreen.colorOnTable = b;
		me.hasPendingMissileHit = true;
		assertTrue(me.isValidMove(Card.valueOf("TWO_" + z)));
		assertFalse(me.isValidMove(nine) || me.isValidMove(ace));
		me.hasPendingMissileHit = false;
		// after an ace only its suit; an ace always goes
		LandadexScreen.valueOnTable = Value.ACE;
		assertTrue(me.isValidMove(nine) && me.isValidMove(Card.valueOf("ACE_" + z)));
		assertFalse(me.isValidMove(zMine));
		// otherwise the value or the suit
		LandadexScreen.valueOnTable = nine.mValue;
		LandadexScreen.colorOnTable = z;
		assertTrue(me.isValidMove(nine) && me.isValidMove(zMine));
		assertFalse(me.isValidMove(Card.valueOf("KING_" + b)));
	}

	/**
	 * The cutter seven ends the game: both hands are shown with their counts, the lower count wins,
	 * equal counts lose for the one who cut; points, stars and statistics; replay and menu buttons.
	 */
	@Test
	public void cutterEndsTheGame() throws Exception {
		Game.start("cutter@example.com");
		classic();
		Color o = Local.otherSuit(0);
		Card four = Local.plain(o, 0, 1)[0];
		Local.arrange(new Card[] { Local.cutterSeven(), four }, Local.plain(Local.otherSuit(1), 0, 5));
		int droidCount = ClassicGameFunctions.droidHand.getCount();
		Local.play(Local.cutterSeven());
		Game.waitFor("the game over", () -> LandadexScreen.gameOver && LandadexScreen.scene.hasChildScene());
		Local.assertShown("4", "" + droidCount, "Game points: 13", "Total points: 13");
		assertTrue(Local.cards(false).stream().allMatch(s -> s.card.show));
		assertEquals(2, Game.entities().stream().filter(e -> e.isVisible() && e instanceof Sprite
				&& ((Sprite) e).getTextureRegion() == LandadexScreen.goldenStarTextureRegion).count());
		Game.waitFor("the statistics", () -> Statistics.getGamesPlayed("playedLocal", "total") == 1
				&& Statistics.getGamesWon("wonLocal", "total") == 1 && Statistics.getPoints("total") == 13);

		// replay; equal counts: the one who cut loses, the computer gets 5 and 5 for not picking
		Game.touch(Local.sprite(LandadexScreen.replayTextureRegion));
		Local.myTurn();
		Local.arrange(new Card[] { Local.cutterSeven(), Local.plain(o, 0, 1)[0] }, Local.plain(Local.otherSuit(1), 0, 1)[0]);
		Local.play(Local.cutterSeven());
		Game.waitFor("the game over", () -> LandadexScreen.gameOver && LandadexScreen.scene.hasChildScene());
		Local.assertShown("Game points: 0");
		assertNotNull(Local.sprite(LandadexScreen.youLoseTextureRegion));
		assertEquals(10, ClassicGameFunctions.droidHand.gameScore);

		// menu, Classic again: the computer cuts with the lower count and wins, 3 + 5
		Game.touch(Local.sprite(LandadexScreen.pauseMenuMenuTextureRegion));
		Game.waitFor("the main menu", () -> LandadexScreen.screenType == ScreenType.MAIN_MENU);
		classic();
		Card[] mine = Local.plain(LandadexScreen.cutter.mColor, 0, 1);
		Local.arrange(new Card[] { mine[0], Card.valueOf("KING_" + o), Card.valueOf("QUEEN_" + o) },
				Local.cutterSeven(), Card.valueOf("FOUR_" + Local.otherSuit(1)));
		Local.play(mine[0]);
		Game.waitFor("the game over", () -> LandadexScreen.gameOver && LandadexScreen.scene.hasChildScene());
		assertEquals(8, ClassicGameFunctions.droidHand.gameScore);
		assertNotNull(Local.sprite(LandadexScreen.youLoseTextureRegion));
		Game.waitFor("the statistics", () -> Statistics.getGamesPlayed("playedLocal", "total") == 3
				&& Statistics.getGamesWon("wonLocal", "total") == 1);
	}
}
