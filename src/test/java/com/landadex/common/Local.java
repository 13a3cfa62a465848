package com.landadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.landadex.classic.ClassicGameFunctions;
import com.landadex.joker.JokerGameFunctions;
import com.landadex.timed.TimedGameFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays a local game (Classic, Joker, Timed) against the computer by touches, as a player does.
 * The hands of the three modes share their member names, so they are used by name.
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

	public static Object call(Object object, String method, Object... args) {
		for (java.lang.reflect.Method m : object.getClass().getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
				try {
					return m.invoke(object, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
		throw new AssertionError(method);
	}

	@SuppressWarnings("unchecked")
	public static List<CardSprite> cards(boolean mine) {
		return new ArrayList<CardSprite>((List<CardSprite>) get(hand(mine), "spriteList"));
	}

	public static boolean valid(Card card) {
		return (Boolean) call(hand(true), "isValidMove", card);
	}

	public static List<CardSprite> table() {
		return LandadexScreen.scene.spriteList;
	}

	/** Waits for my turn, the computer done and my cards in their places. */
	public static void myTurn() throws InterruptedException {
		Game.waitFor("my turn", () -> !LandadexScreen.gameOver && LandadexScreen.turn == Turn.MYTURN
				&& (Boolean) get(hand(true), "hasPendingPlay")
				&& cards(true).stream().allMatch(s -> s.isVisible() && s.getX() == s.initailX && s.getY() == s.initialY));
	}

	/** The first sprite of this texture on the screen (pause and game-over scenes included), or null. */
	public static BaseSprite sprite(TextureRegion region) {
		for (IEntity e : Game.entities())
			if (e instanceof BaseSprite && ((BaseSprite) e).getTextureRegion() == region)
				return (BaseSprite) e;
		return null;
	}

	public static CardSprite sprite(Card card, List<CardSprite> in) {
		return in.stream().filter(s -> s.card == card).findFirst().orElseThrow(() -> new AssertionError(card + " not in " + in));
	}

	/** Touches this card of my hand (first the dismiss button of a tip that may cover it). */
	public static void play(Card card) throws InterruptedException {
		if (sprite(LandadexScreen.tipsDismiss) != null)
			Game.touch(sprite(LandadexScreen.tipsDismiss));
		Game.touch(sprite(card, cards(true)));
	}

	/** Touches what starts a game (a tile, replay, restart) or runs it on the engine; waits for the new deal and my turn. */
	public static void deal(Object start) throws InterruptedException {
		List<Object> old = Arrays.asList(ClassicGameFunctions.myHand, JokerGameFunctions.myHand, TimedGameFunctions.myHand);
		if (start instanceof Runnable)
			onEngine((Runnable) start);
		else
			Game.touch((BaseSprite) start);
		Game.waitFor("a new deal", () -> !old.contains(hand(true)));
		myTurn();
	}

	/**
	 * Waits for the game-over scene, grown to its full size, and for the server's answer to the
	 * statistics it sent: the pending counts reset, so a late answer lands in no later step.
	 */
	public static void gameOver() throws InterruptedException {
		Game.waitFor("the game over", () -> LandadexScreen.gameOver && LandadexScreen.scene.hasChildScene()
				&& LandadexScreen.mPauseScene.getScaleX() == 1);
		Game.waitFor("the statistics synced", () -> Arrays.asList("playedLocal", "playedJoker", "playedOnline").stream()
				.allMatch(k -> "0".equals(Utils.getDecrypted(Statistics.getCipherGamesPlayed(k, Statistics.STATISTIC_PENDING_UPLOAD)))));
	}

	/** Touches the pause button and waits for the pause menu. */
	public static void pause() throws InterruptedException {
		Game.touch(sprite(LandadexScreen.theme.pauseButtonTextureRegion));
		Game.waitFor("the pause menu", () -> LandadexScreen.scene.getChildScene() == LandadexScreen.mPauseScene
				&& LandadexScreen.mPauseScene.getScaleX() == 1);
	}

	/**
	 * On my turn plays a valid card that passes the turn (no cutter, ace, eight or jack; while I have
	 * none, the pause menu restarts the game) and waits for the computer's card or pick.
	 */
	public static Card playAndSeeAnswer() throws InterruptedException {
		Card card;
		while (true) {
			myTurn();
			card = cards(true).stream().map(s -> s.card).filter(c -> valid(c) && !c.isCutter()
					&& !Arrays.asList(Value.ACE, Value.EIGHT, Value.JACK).contains(c.mValue)).findFirst().orElse(null);
			if (card != null)
				break;
			pause();
			deal(sprite(LandadexScreen.restartTextureRegion));
		}
		Card played = card;
		int table = table().size(), droid = cards(false).size();
		play(card);
		Game.waitFor("the computer's answer", () -> played.isOnTable && LandadexScreen.turn == Turn.MYTURN
				&& (table().size() >= table + 2 || cards(false).size() > droid));
		return card;
	}

	/** Runs this on the engine's update thread, where touches run, and waits for it. */
	public static void onEngine(Runnable runnable) throws InterruptedException {
		boolean[] done = { false };
		LandadexScreen.gs.runOnUpdateThread(() -> {
			runnable.run();
			done[0] = true;
		});
		Game.waitFor("the update thread", () -> done[0]);
	}

	/**
	 * Arranges the hands through their own remove and take: all cards go back to the deck (their
	 * moves stopped), these come from the deck (or the table) and the table asks nothing, no missiles
	 * pending and neither hand has picked; then waits for my turn.
	 */
	public static void arrange(Card[] mine, Card... droid) throws Exception {
		onEngine(() -> {
			for (boolean me : new boolean[] { true, false })
				for (CardSprite s : cards(me)) {
					call(hand(me), "remove", s);
					s.clearEntityModifiers();
					LandadexScreen.removeCard(s);
					LandadexScreen.deck.cardList.add(s.card);
				}
			List<Card> all = new ArrayList<Card>(Arrays.asList(mine));
			all.addAll(Arrays.asList(droid));
			LandadexScreen.deck.cardList.removeAll(all);
			for (CardSprite s : new ArrayList<CardSprite>(table()))
				if (all.contains(s.card) && table().remove(s)) {
					s.clearEntityModifiers();
					LandadexScreen.removeCard(s);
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
			if (LandadexScreen.screenType == ScreenType.JOKER) // nor missiles from the computer's opening
				JokerGameFunctions.myHand.pendingMissles = JokerGameFunctions.droidHand.pendingMissles = 0;
		});
		for (boolean me : new boolean[] { true, false }) // nor a pick of the computer's opening, which costs its bonus
			hand(me).getClass().getField("hasPicked").set(hand(me), false);
		myTurn();
	}

	/** n cards of this suit that are no missile, ace, seven, eight, jack or the cutter. */
	public static Card[] plain(Color suit, int skip, int n) {
		return Arrays.stream(new Value[] { Value.FOUR, Value.FIVE, Value.SIX, Value.NINE, Value.TEN, Value.QUEEN, Value.KING })
				.map(v -> card(v, suit)).filter(c -> c != LandadexScreen.cutter).skip(skip).limit(n).toArray(Card[]::new);
	}

	public static Card card(Object value, Color suit) {
		return Card.valueOf(value + "_" + suit);
	}

	public static Card seven() {
		return card(Value.SEVEN, LandadexScreen.cutter.mColor);
	}

	/** A suit other than the cutter's. */
	public static Color suit(int i) {
		return Arrays.stream(new Color[] { Color.CLUB, Color.HEART, Color.SPADE, Color.DIAMOND })
				.filter(c -> c != LandadexScreen.cutter.mColor).toArray(Color[]::new)[i];
	}

	public static void onTable(Value value, Color color) {
		LandadexScreen.valueOnTable = value;
		LandadexScreen.colorOnTable = color;
	}

	/**
	 * Each branch of the classic isValidMove (Classic and Timed hands) for my hand, which must count
	 * more than 25: an empty table, a cutter matching, a pending two, an ace, a value or a suit.
	 */
	public static void classicRules() throws Exception {
		Color b = suit(0), z = suit(1);
		onTable(null, null);
		assertTrue(valid(card(Value.NINE, z)) && !valid(seven()));
		onTable(Value.KING, seven().mColor);
		assertFalse(valid(seven()));
		onTable(Value.TWO, b);
		Object me = hand(true);
		me.getClass().getField("hasPendingMissileHit").set(me, true);
		assertTrue(valid(card(Value.TWO, z)));
		assertFalse(valid(card(Value.NINE, b)) || valid(card(Value.ACE, b)));
		me.getClass().getField("hasPendingMissileHit").set(me, false);
		onTable(Value.ACE, b);
		assertTrue(valid(card(Value.NINE, b)) && valid(card(Value.ACE, z)));
		assertFalse(valid(card(Value.NINE, z)));
		onTable(Value.NINE, z);
		assertTrue(valid(card(Value.NINE, b)) && valid(card(Value.KING, z)));
		assertFalse(valid(card(Value.KING, b)));
		onTable(null, null);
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

	/** Back during a game: the game is saved and the main menu shows. */
	public static void back() throws InterruptedException {
		ScreenType mode = LandadexScreen.screenType;
		Game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(LandadexScreen.screenType == ScreenType.MAIN_MENU && !Utils.getSavedGame(mode).isEmpty());
	}

	/** The next game of the mode resumed the save: the toast, the same state, the save used, the table cards on the screen. */
	public static void resumed(String state, String toast) throws InterruptedException {
		Game.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(state, state());
		assertEquals("", Utils.getSavedGame(LandadexScreen.screenType));
		for (CardSprite s : table())
			assertTrue("a table card on the screen", s.getY() < 480 - 55);
	}

	/** What a save must keep: both hands, the table, the cutter, the turn and what the table asks. */
	public static String state() {
		List<Object> s = new ArrayList<Object>();
		for (List<CardSprite> l : Arrays.asList(cards(true), cards(false), table())) {
			l.forEach(c -> s.add(c.card));
			s.add("|");
		}
		s.addAll(Arrays.asList(LandadexScreen.cutter, LandadexScreen.turn, LandadexScreen.colorOnTable, LandadexScreen.valueOnTable));
		return s.toString();
	}

	public static void shown(String... texts) {
		assertTrue(Game.texts().toString(), Game.texts().containsAll(Arrays.asList(texts)));
	}
}
