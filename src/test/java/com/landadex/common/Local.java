package com.landadex.common;

import static org.junit.Assert.assertTrue;

import com.landadex.classic.ClassicGameFunctions;
import com.landadex.joker.JokerGameFunctions;
import com.landadex.timed.TimedGameFunctions;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Plays a local game (Classic, Joker, Timed) against the computer as a player does, by touches. The
 * three modes' hands share their field and method names, so they are read by name.
 */
public class Local {

	public static Object hand(boolean mine) {
		switch (LandadexScreen.screenType) {
		case CLASSIC:
			return mine ? ClassicGameFunctions.myHand : ClassicGameFunctions.droidHand;
		case JOKER:
			return mine ? JokerGameFunctions.myHand : JokerGameFunctions.droidHand;
		default:
			return mine ? TimedGameFunctions.myHand : TimedGameFunctions.droidHand;
		}
	}

	public static Object get(Object object, String field) {
		try {
			return object.getClass().getField(field).get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static List<CardSprite> cards(boolean mine) {
		return new ArrayList<CardSprite>((List<CardSprite>) get(hand(mine), "spriteList"));
	}

	public static boolean valid(Object hand, Card card) {
		try {
			return (Boolean) hand.getClass().getMethod("isValidMove", Card.class).invoke(hand, card);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static int table() {
		return LandadexScreen.scene.spriteList.size();
	}

	/** Waits until it is my turn to play (the computer done, the dealt cards arrived). */
	public static void myTurn() throws InterruptedException {
		Game.waitFor("my turn", () -> !LandadexScreen.gameOver && LandadexScreen.turn == Turn.MYTURN
				&& (Boolean) get(hand(true), "hasPendingPlay")
				&& cards(true).stream().allMatch(s -> s.isVisible() && s.getX() == s.initailX && s.getY() == s.initialY));
	}

	public static CardSprite deck() {
		for (IEntity e : Game.entities())
			if (e instanceof CardSprite && ((CardSprite) e).card == null)
				return (CardSprite) e;
		throw new AssertionError("no deck");
	}

	/** My first valid card that passes the turn (no cutter, ace, eight or jack), or null. */
	public static CardSprite plainCard() {
		for (CardSprite s : cards(true))
			if (valid(hand(true), s.card) && !s.card.isCutter() && !EnumSet.of(Value.ACE, Value.EIGHT, Value.JACK).contains(s.card.mValue))
				return s;
		return null;
	}

	/** The first sprite of this texture on the screen (pause and game-over scenes included), or null. */
	public static BaseSprite sprite(TextureRegion region) {
		for (IEntity e : Game.entities())
			if (e instanceof BaseSprite && ((BaseSprite) e).getTextureRegion() == region)
				return (BaseSprite) e;
		return null;
	}

	/** Touches the pause button and waits for the pause menu to open. */
	public static void pause() throws InterruptedException {
		Game.touch(sprite(LandadexScreen.theme.pauseButtonTextureRegion));
		Game.waitFor("the pause menu", () -> LandadexScreen.scene.getChildScene() == LandadexScreen.mPauseScene
				&& LandadexScreen.mPauseScene.getScaleX() == 1);
	}

	/**
	 * On my turn plays a valid card that passes the turn by a touch (while I have none, the pause
	 * menu restarts the game) and waits for the computer's answer: a card played or picked.
	 */
	public static Card playAndSeeAnswer() throws InterruptedException {
		myTurn();
		while (plainCard() == null) {
			pause();
			Game.touch(sprite(LandadexScreen.restartTextureRegion));
			myTurn();
		}
		CardSprite card = plainCard();
		int table = table(), droid = cards(false).size();
		play(card.card);
		Game.waitFor("my card on the table", () -> LandadexScreen.scene.spriteList.contains(card) && card.card.isOnTable);
		Game.waitFor("the computer's answer", () -> LandadexScreen.turn == Turn.MYTURN
				&& (table() >= table + 2 || cards(false).size() > droid));
		return card.card;
	}

	/** Runs this on the engine's update thread, as touches run, and waits until it has run. */
	public static void onEngine(Runnable runnable) throws InterruptedException {
		boolean[] done = { false };
		LandadexScreen.gs.runOnUpdateThread(() -> {
			runnable.run();
			done[0] = true;
		});
		Game.waitFor("the update thread", () -> done[0]);
	}

	public static Object call(Object hand, String method, Object... args) {
		for (java.lang.reflect.Method m : hand.getClass().getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
				try {
					return m.invoke(hand, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
		throw new AssertionError(method);
	}

	/**
	 * Arranges both hands through the hands' own remove and take: the old cards go back to the deck,
	 * these are taken from the deck (or the table), with an empty table; then waits for my turn.
	 */
	public static void arrange(Card[] mine, Card... droid) throws InterruptedException {
		onEngine(() -> {
			for (boolean me : new boolean[] { true, false })
				for (CardSprite s : cards(me)) {
					call(hand(me), "remove", s);
					LandadexScreen.removeCard(s);
					LandadexScreen.deck.cardList.add(s.card);
				}
		});
		onEngine(() -> {
			for (boolean me : new boolean[] { true, false })
				for (Card c : me ? mine : droid) {
					LandadexScreen.deck.remove(c);
					for (CardSprite s : new ArrayList<CardSprite>(LandadexScreen.scene.spriteList))
						if (s.card == c) {
							LandadexScreen.scene.spriteList.remove(s);
							LandadexScreen.removeCard(s);
						}
				}
		});
		onEngine(() -> {
			for (boolean me : new boolean[] { true, false })
				for (Card c : me ? mine : droid) {
					c.show = me || LandadexScreen.screenType == ScreenType.TIMED;
					c.dragable = me;
					call(hand(me), "take", c, true);
				}
			LandadexScreen.valueOnTable = null;
			LandadexScreen.colorOnTable = null;
		});
		myTurn();
	}

	/** n cards of this suit that neither keep the turn nor are missiles, aces, sevens or the cutter. */
	public static Card[] plain(Color suit, int skip, int n) {
		List<Card> cards = new ArrayList<Card>();
		for (String v : new String[] { "FOUR", "FIVE", "SIX", "NINE", "TEN", "QUEEN", "KING" })
			if (Card.valueOf(v + "_" + suit) != LandadexScreen.cutter)
				cards.add(Card.valueOf(v + "_" + suit));
		return cards.subList(skip, skip + n).toArray(new Card[0]);
	}

	public static Card cutterSeven() {
		return Card.valueOf("SEVEN_" + LandadexScreen.cutter.mColor);
	}

	public static Color otherSuit(int i) {
		List<Color> suits = new ArrayList<Color>(EnumSet.of(Color.CLUB, Color.HEART, Color.SPADE, Color.DIAMOND));
		suits.remove(LandadexScreen.cutter.mColor);
		return suits.get(i);
	}

	public static CardSprite sprite(Card card) {
		for (CardSprite s : cards(true))
			if (s.card == card)
				return s;
		throw new AssertionError(card + " not in my hand");
	}

	/** Touches this card of my hand, after dismissing a tip that may cover it. */
	public static void play(Card card) throws InterruptedException {
		if (sprite(LandadexScreen.tipsDismiss) != null)
			Game.touch(sprite(LandadexScreen.tipsDismiss));
		Game.touch(sprite(card));
	}

	public static CardSprite table(Card card) {
		for (CardSprite s : LandadexScreen.scene.spriteList)
			if (s.card == card)
				return s;
		throw new AssertionError(card + " not on the table");
	}

	public static CardSprite last() {
		return LandadexScreen.scene.spriteList.get(table() - 1);
	}

	/** Waits for my turn with nothing more to come from the computer; returns the state then. */
	public static String settled() throws InterruptedException {
		while (true) {
			myTurn();
			String state = state();
			Thread.sleep(800);
			myTurn();
			if (state.equals(state()))
				return state;
		}
	}

	/** Presses a key on the activity: down, then up. */
	public static void key(int keyCode) throws InterruptedException {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			Game.controller.get().dispatchKeyEvent(new KeyEvent(action, keyCode));
		Game.waitFor("the key", () -> true);
	}

	/** The state a save must keep: hands, table, cutter, turn and what is asked on the table. */
	public static String state() {
		List<String> s = new ArrayList<String>();
		for (CardSprite c : cards(true))
			s.add(c.card.toString());
		s.add("|");
		for (CardSprite c : cards(false))
			s.add(c.card.toString());
		s.add("|");
		for (CardSprite c : LandadexScreen.scene.spriteList)
			s.add(c.card.toString());
		s.add("| " + LandadexScreen.cutter + " " + LandadexScreen.turn + " " + LandadexScreen.colorOnTable + " " + LandadexScreen.valueOnTable);
		return s.toString();
	}

	public static void assertShown(String... texts) {
		for (String t : texts)
			assertTrue(t + " in " + Game.texts(), Game.texts().contains(t));
	}
}
