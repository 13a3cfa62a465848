package com.landadex.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Color;
import com.landadex.common.Game;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Local;
import com.landadex.common.ScreenType;
import com.landadex.common.Value;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JokerGameTest {

	private static void joker() throws InterruptedException {
		Game.touch(Local.sprite(LandadexScreen.mainMenuJokerTextureRegion));
		Local.myTurn();
	}

	/** Main menu "Joker": the jokers are in the game; a valid card played, the computer answers. */
	@Test
	public void jokerFromTheMainMenu() throws Exception {
		Game.start("joker@example.com");
		joker();
		assertEquals(ScreenType.JOKER, LandadexScreen.screenType);
		assertEquals(7, Local.cards(true).size());
		List<Card> all = new ArrayList<Card>(LandadexScreen.deck.cardList);
		for (List<CardSprite> l : List.of(Local.cards(true), Local.cards(false), Local.table()))
			l.forEach(s -> all.add(s.card));
		assertTrue(all.contains(Card.JOKER_BLACK) && all.contains(Card.JOKER_RED));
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

	/** JokerHand.isValidMove: the opening, jokers, the cutter at 30 and 25, aces, black and red. */
	@Test
	public void rulesOfPlay() throws Exception {
		Game.start("jokerrules@example.com");
		joker();
		Color o = Local.suit(0);
		Card seven = Local.seven();
		Local.arrange(new Card[] { Card.valueOf("QUEEN_" + o), Card.valueOf("KING_" + o), Card.valueOf("FOUR_" + o) },
				Card.JOKER_RED, Card.valueOf("FOUR_" + Local.suit(1)));
		JokerMyHand me = JokerGameFunctions.myHand;
		JokerDroidHand droid = JokerGameFunctions.droidHand;
		// the opening: a count of 29 may cut, 54 may not; the computer never opens with a joker
		assertTrue(me.isValidMove(seven) && me.isValidMove(Card.JOKER_BLACK) && droid.isValidMove(Card.KING_HEART));
		assertFalse(droid.isValidMove(seven) || droid.isValidMove(Card.JOKER_BLACK));
		// later the cutter needs 25 or less
		LandadexScreen.valueOnTable = Value.KING;
		LandadexScreen.colorOnTable = seven.mColor;
		assertFalse(me.isValidMove(seven));
		// jokers by colour or on a joker
		LandadexScreen.colorOnTable = Color.CLUB;
		assertTrue(me.isValidMove(Card.JOKER_BLACK) && me.isValidMove(Card.ACE_HEART));
		assertFalse(me.isValidMove(Card.JOKER_RED) || me.isValidMove(Card.FOUR_HEART));
		LandadexScreen.valueOnTable = Value.JOKER;
		LandadexScreen.colorOnTable = Color.BLACK;
		assertTrue(me.isValidMove(Card.JOKER_RED) && me.isValidMove(Card.FOUR_SPADE) && me.isValidMove(Card.FIVE_CLUB));
		assertFalse(me.isValidMove(Card.FOUR_HEART));
		LandadexScreen.colorOnTable = Color.RED;
		assertTrue(me.isValidMove(Card.FOUR_DIAMOND));
		assertFalse(me.isValidMove(Card.FOUR_CLUB));
		// after an ace its suit only
		LandadexScreen.valueOnTable = Value.ACE;
		LandadexScreen.colorOnTable = Color.SPADE;
		assertTrue(me.isValidMove(Card.NINE_SPADE));
		assertFalse(me.isValidMove(Card.NINE_HEART));
		// a missile pending: a non-missile never goes
		me.pendingMissles = 2;
		LandadexScreen.valueOnTable = Value.TWO;
		assertTrue(me.isValidMove(Card.TWO_HEART) && me.isValidMove(Card.THREE_SPADE));
		assertFalse(me.isValidMove(Card.NINE_SPADE) || me.isValidMove(Card.THREE_HEART));
	}

	/** Back saves the joker game; the next joker game loads it with the same hands, table, cutter and turn. */
	@Test
	public void saveAndResume() throws Exception {
		Game.start("jokersave@example.com");
		joker();
		Local.playAndSeeAnswer();
		String state = Local.settled();
		Local.key(KeyEvent.KEYCODE_BACK);
		assertEquals(ScreenType.MAIN_MENU, LandadexScreen.screenType);
		joker();
		Game.waitFor("the loading", () -> "Loading saved game...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(state, Local.state());
	}
}
