package com.landadex.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landadex.common.Card;
import com.landadex.common.Color;
import com.landadex.common.Game;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Local;
import com.landadex.common.ScreenType;
import com.landadex.common.Statistics;
import com.landadex.common.Value;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JokerGameTest {

	private static void joker() throws InterruptedException {
		Local.deal(Local.sprite(LandadexScreen.mainMenuJokerTextureRegion));
	}

	/** Main menu "Joker": the jokers are in the game; a valid card played, the computer answers. */
	@Test
	public void jokerFromTheMainMenu() throws Exception {
		Game.start("joker@example.com");
		joker();
		assertEquals(ScreenType.JOKER, LandadexScreen.screenType);
		assertEquals(7, Local.cards(true).size());
		String all = LandadexScreen.deck.cardList + Local.state();
		assertTrue(all.contains("JOKER_BLACK") && all.contains("JOKER_RED"));
		Local.playAndSeeAnswer();
	}

	/**
	 * A two passes 2 on and the computer answers with a joker, which passes 5 on; the ace of spades
	 * cancels them; without a missile the computer draws the two.
	 */
	@Test
	public void missiles() throws Exception {
		Game.start("missiles@example.com");
		joker();
		Card[] hearts = Local.plain(Color.HEART, 0, 3);
		Local.arrange(new Card[] { Card.TWO_SPADE, Card.ACE_SPADE, Card.TWO_HEART, hearts[0] }, Card.JOKER_BLACK, hearts[1], hearts[2]);
		JokerMyHand me = JokerGameFunctions.myHand;
		Local.play(Card.TWO_SPADE);
		Game.waitFor("the computer's joker", () -> Card.JOKER_BLACK.isOnTable);
		Local.myTurn();
		assertEquals(5, me.pendingMissles);
		assertEquals(2, me.gameScore);
		// under missiles on a black joker: the ace of spades, black missiles and jokers only
		assertTrue(me.isValidMove(Card.ACE_SPADE) && me.isValidMove(Card.THREE_CLUB) && me.isValidMove(Card.JOKER_RED));
		assertFalse(me.isValidMove(Card.TWO_HEART) || me.isValidMove(hearts[0]) || me.isValidMove(Card.ACE_HEART));

		Local.play(Card.ACE_SPADE);
		Game.waitFor("the computer's card", () -> Card.ACE_SPADE.isOnTable && Local.table().get(Local.table().size() - 1).card != Card.ACE_SPADE);
		Local.myTurn();
		assertEquals(0, me.pendingMissles);
		assertEquals(2, Local.cards(true).size());
		assertEquals(Color.HEART, LandadexScreen.colorOnTable);

		Local.play(Card.TWO_HEART);
		Game.waitFor("the computer's two cards", () -> Local.cards(false).size() == 3 && JokerGameFunctions.droidHand.pendingMissles == 0);
		Local.myTurn();
		assertEquals(4, me.gameScore);
	}

	/**
	 * JokerHand.isValidMove: the opening, the cutter at 30 and 25, jokers, black and red, aces, missiles;
	 * then my cutter on the empty table ends the game: 29 against the computer's 54 wins 3 + 5 + 5.
	 */
	@Test
	public void rulesOfPlay() throws Exception {
		Game.start("jokerrules@example.com");
		joker();
		Color o = Local.suit(0);
		Card seven = Local.seven();
		Local.arrange(new Card[] { Local.card(Value.QUEEN, o), Local.card(Value.KING, o), Local.card(Value.FOUR, o), seven },
				Card.JOKER_RED, Local.card(Value.FOUR, Local.suit(1)));
		JokerMyHand me = JokerGameFunctions.myHand;
		JokerDroidHand droid = JokerGameFunctions.droidHand;
		// my 29 may open with the cutter, the computer's 54 not; the computer never opens with a joker
		assertTrue(me.isValidMove(seven) && me.isValidMove(Card.JOKER_BLACK) && droid.isValidMove(Card.KING_HEART));
		assertFalse(droid.isValidMove(seven) || droid.isValidMove(Card.JOKER_BLACK));
		Local.onTable(Value.KING, seven.mColor);
		assertFalse(me.isValidMove(seven));
		Local.onTable(Value.KING, Color.CLUB);
		assertTrue(me.isValidMove(Card.JOKER_BLACK) && me.isValidMove(Card.ACE_HEART));
		assertFalse(me.isValidMove(Card.JOKER_RED) || me.isValidMove(Card.FOUR_HEART));
		Local.onTable(Value.JOKER, Color.BLACK);
		assertTrue(me.isValidMove(Card.JOKER_RED) && me.isValidMove(Card.FOUR_SPADE) && me.isValidMove(Card.FIVE_CLUB));
		assertFalse(me.isValidMove(Card.FOUR_HEART));
		Local.onTable(Value.JOKER, Color.RED);
		assertTrue(me.isValidMove(Card.FOUR_DIAMOND) && !me.isValidMove(Card.FOUR_CLUB));
		Local.onTable(Value.ACE, Color.SPADE);
		assertTrue(me.isValidMove(Card.NINE_SPADE) && !me.isValidMove(Card.NINE_HEART));
		me.pendingMissles = 2;
		Local.onTable(Value.TWO, Color.SPADE);
		assertTrue(me.isValidMove(Card.TWO_HEART) && me.isValidMove(Card.THREE_SPADE));
		assertFalse(me.isValidMove(Card.NINE_SPADE) || me.isValidMove(Card.THREE_HEART));

		// nothing was played: back to the empty table
		me.pendingMissles = 0;
		Local.onTable(null, null);
		Local.play(seven);
		Local.gameOver();
		Local.shown("29", "54", "Game points: 13", "Total points: 13");
		assertTrue(Local.cards(false).stream().allMatch(s -> s.card.show));
		Game.waitFor("the statistics", () -> Statistics.getGamesPlayed("playedJoker", "total") == 1
				&& Statistics.getGamesWon("wonJoker", "total") == 1);
	}

	/** Back saves the joker game; the next joker game loads it with the same hands, table, cutter and turn. */
	@Test
	public void saveAndResume() throws Exception {
		Game.start("jokersave@example.com");
		joker();
		Local.playAndSeeAnswer();
		String state = Local.settled();
		Local.back();
		joker();
		Local.resumed(state, "Loading saved game...");
	}
}
