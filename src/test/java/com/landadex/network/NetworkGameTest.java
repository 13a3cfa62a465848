package com.landadex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landadex.common.AskSprite;
import com.landadex.common.AskingTextures;
import com.landadex.common.Card;
import com.landadex.common.CardSprite;
import com.landadex.common.Game;
import com.landadex.common.LandadexScreen;
import com.landadex.common.Local;
import com.landadex.common.NetworkGame;
import com.landadex.common.Peer;
import com.landadex.common.ScreenType;
import com.landadex.common.TableSprite;
import com.landadex.common.Turn;
import com.landadex.common.Value;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two-player games: the app against a protocol client that speaks for the other device.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkGameTest {
	private Peer peer;

	@After
	public void closePeer() throws Exception {
		if (peer != null)
			peer.closeBlocking();
	}

	/** The peer challenges the app, which accepts and deals. */
	private JSONObject acceptChallenge(String email) throws Exception {
		peer = new Peer(email);
		Game.start("player.one@example.com");
		peer.to = peer.gameIdOf("player.one");
		peer.game("action: 19");
		Game.waitFor("the challenge", () -> Game.texts().stream().anyMatch(t -> t.startsWith(peer.nickname + " would like to"))
				&& Local.sprite(LandadexScreen.declineTextureRegion) != null); // its last part, after the accept button
		Game.touch(289, 344);
		return peer.receive(2);
	}

	@Test
	public void invitedAppAcceptsDealsAndTheWholeGameIsPlayed() throws Exception {
		JSONObject deal = acceptChallenge("peer.one@example.com");
		assertTrue(NetworkGame.isServer);
		assertEquals(Turn.MYTURN, LandadexScreen.turn);
		// what the peer knows: the deck, its hand, the table and the suit an ace asked for
		List<String> deck = new ArrayList<String>(), mine = new ArrayList<String>(), table = new ArrayList<String>();
		for (Card c : Card.values())
			if (c.mValue != Value.JOKER)
				deck.add(c.toString());
		deck.remove(deal.getString("cutter"));
		for (int i = 0; i < 7; i++) {
			assertTrue(deck.remove(deal.getJSONArray("remoteGuy").getString(i)));
			mine.add(deal.getJSONArray("localGuy").getString(i));
		}
		deck.removeAll(mine);
		String asked = null;
		NetworkMyHand hand = NetworkGameFunctions.myHand;
		boolean reset = false;
		// both pick each turn until the table was reset, then play first
		while (!LandadexScreen.gameOver) {
			if (LandadexScreen.turn == Turn.REMOTEPLAYER) {
				String card = reset ? match(mine, table.get(table.size() - 1), asked) : null;
				if (card != null) {
					mine.remove(card);
					table.add(card);
					asked = null;
					peer.game("action: 3, card: " + card);
				} else {
					card = deck.remove(0);
					if (deck.isEmpty()) {
						// the peer took the last card: the table but its top goes back
						List<String> back = table.subList(0, table.size() - 1);
						peer.game("action: 7, cards: " + new JSONArray(back));
						deck.addAll(back);
						back.clear();
						reset = true;
					}
					mine.add(card);
					peer.game("action: 4, card: " + card);
					peer.game("action: 5");
				}
				Game.waitFor("my turn", () -> LandadexScreen.turn == Turn.MYTURN || LandadexScreen.gameOver);
				continue;
			}
			dismissTip();
			CardSprite play = null;
			for (CardSprite s : hand.spriteList)
				if (play == null && hand.isValidMove(s.card))
					play = s;
			JSONObject played = null;
			if (hand.hasPendingAsk) {
				// asks for the suit of a card in hand
				AskSprite ask = AskingTextures.askSprites.get(0);
				for (AskSprite a : AskingTextures.askSprites)
					if (a.color == hand.spriteList.get(0).card.mColor)
						ask = a;
				final AskSprite touched = ask;
				Game.waitFor("the suits shown", () -> touched.getX() == touched.posX);
				Game.touch(touched);
				played = peer.receive(3);
			} else if (play != null && (reset || !hand.hasPendingPlay)) {
				// near the left edge of its place, once the card lies there and nothing over it takes the touch first
				final CardSprite s = play;
				final float x = s.initailX + 20, y = s.initialY + 55;
				Game.waitFor("the card free", () -> s.contains(x, y) && !covered(x, y, s));
				Game.touch(x, y);
				Game.waitFor("the card played", () -> !hand.spriteList.contains(s));
				if (!hand.hasPendingAsk)
					played = peer.receive(3);
			} else if (hand.hasPendingPlay) {
				boolean last = deck.size() == 1;
				Game.waitFor("the deck free", () -> !covered(470, 240, null));
				Game.touch(470, 240);
				assertTrue(deck.remove(peer.receive(4).getString("card")));
				if (last) {
					JSONArray back = peer.receive(7).getJSONArray("cards");
					for (int i = 0; i < back.length(); i++) {
						assertTrue(table.remove(back.getString(i)));
						deck.add(back.getString(i));
					}
					reset = true;
				}
				Game.waitFor("the card picked", () -> LandadexScreen.turn == Turn.REMOTEPLAYER || TableSprite.flashTable);
			} else {
				Game.touch(110, 250);
				Game.waitFor("the turn passed", () -> LandadexScreen.turn == Turn.REMOTEPLAYER);
			}
			if (played != null) {
				table.add(played.getString("card"));
				asked = played.optString("color", null);
			}
		}
		assertTrue(reset);
		Game.waitFor("the game over screen", () -> Game.texts().stream().anyMatch(t -> t.startsWith("Game points:"))
				&& LandadexScreen.mPauseScene.getScaleX() == 1);
		Game.touch(362, 333);
		deal = peer.receive(2);
		assertEquals(7, deal.getJSONArray("localGuy").length());
	}

	/** After my pick a tap on the table out of turn passes nothing; the peer cuts with the higher count and loses: 5 to me, who picked. */
	@Test
	public void remoteCutterWithTheHigherCountLosesAndATapOutOfTurnPassesNothing() throws Exception {
		acceptChallenge("peer.three@example.com");
		NetworkMyHand hand = NetworkGameFunctions.myHand;
		NetworkRemoteHand remote = NetworkGameFunctions.remoteHand;
		dismissTip();
		Game.waitFor("the deck free", () -> !covered(470, 240, null));
		Game.touch(470, 240);
		peer.receive(4);
		Game.waitFor("the card picked", () -> LandadexScreen.turn == Turn.REMOTEPLAYER || TableSprite.flashTable);
		dismissTip();
		if (LandadexScreen.turn != Turn.REMOTEPLAYER)
			Game.touch(110, 250);
		peer.receive(5);
		dismissTip();
		Game.touch(110, 250); // the peer's turn

		// the peer takes the cutter seven (out of my hand if there) and the highest cards until it counts more, and cuts
		Card seven = Card.valueOf("SEVEN_" + LandadexScreen.cutter.mColor);
		for (CardSprite s : new ArrayList<CardSprite>(hand.spriteList))
			if (s.card == seven)
				Local.onEngine(() -> {
					hand.remove(s);
					LandadexScreen.removeCard(s);
					LandadexScreen.deck.cardList.add(seven);
				});
		List<Card> high = new ArrayList<Card>(LandadexScreen.deck.cardList);
		high.remove(seven);
		high.sort((a, b) -> b.getWeight() - a.getWeight());
		for (int i = 0; remote.getCount() <= hand.getCount(); i++) {
			int n = remote.spriteList.size();
			peer.game("action: 4, card: " + high.get(i));
			Game.waitFor("the card taken", () -> remote.spriteList.size() > n);
		}
		peer.game("action: 4, card: " + seven);
		peer.game("action: 3, card: " + seven);
		Game.waitFor("the game over screen", () -> Game.texts().stream().anyMatch(t -> t.startsWith("Game points:")));
		Local.shown("Game points: 5");
		assertNull("a turn passed out of turn", peer.take(5));
	}

	/** A plain card of the hand that matches the top card or the suit asked for. */
	private static String match(List<String> hand, String top, String asked) {
		for (String name : hand) {
			Card c = Card.valueOf(name), t = Card.valueOf(top);
			if (!"ACE TWO SEVEN EIGHT JACK".contains(c.mValue.toString())
					&& (asked != null ? c.mColor.toString().equals(asked) : c.mValue == t.mValue || c.mColor == t.mColor))
				return name;
		}
		return null;
	}

	@Test
	public void pauseUnpauseAndExitShowOnBothSides() throws Exception {
		acceptChallenge("peer.two@example.com");
		Game.touch(674, 451);
		peer.receive(9);
		Game.waitFor("the pause menu", () -> LandadexScreen.isPaused && LandadexScreen.mPauseScene.getScaleX() == 1);
		Game.touch(362, 283);
		peer.receive(8);
		assertFalse(LandadexScreen.isPaused);
		peer.game("action: 9");
		Game.waitFor("the remote pause", () -> Game.texts().contains("Game paused by peer.two"));
		peer.game("action: 8");
		Game.waitFor("the game again", () -> !Game.texts().contains("Game paused by peer.two") && !LandadexScreen.isPaused);
		peer.game("action: 10");
		Game.waitFor("the remote exit", () -> Game.texts().contains("Game exited by peer.two"));
		Game.touch(614, 410);
		Game.waitFor("the online players", () -> LandadexScreen.screenType == ScreenType.NETWORK_MENU);
	}

	@Test
	public void validMovesFollowTheTableTheCutterAndPendingTwos() {
		LandadexScreen.cutter = Card.TEN_HEART;
		NetworkHand hand = new NetworkHand();
		LandadexScreen.valueOnTable = null;
		LandadexScreen.colorOnTable = null;
		assertTrue(hand.isValidMove(Card.KING_CLUB));
		assertTrue(hand.isValidMove(Card.SEVEN_HEART));
		for (Card c : new Card[] { Card.KING_CLUB, Card.QUEEN_CLUB, Card.SEVEN_HEART })
			hand.spriteList.add(new CardSprite(0, 0, null, c));
		// the cutter seven needs a count of 25 or less: 13 + 12 here, the seven itself not counted
		assertTrue(hand.isValidMove(Card.SEVEN_HEART));
		hand.spriteList.add(new CardSprite(0, 0, null, Card.THREE_SPADE));
		assertFalse(hand.isValidMove(Card.SEVEN_HEART));
		LandadexScreen.valueOnTable = Value.FIVE;
		LandadexScreen.colorOnTable = com.landadex.common.Color.HEART;
		assertTrue(hand.isValidMove(Card.FIVE_SPADE));
		assertTrue(hand.isValidMove(Card.NINE_HEART));
		assertTrue(hand.isValidMove(Card.ACE_SPADE));
		assertFalse(hand.isValidMove(Card.NINE_SPADE));
		assertFalse(hand.isValidMove(Card.SEVEN_HEART));
		hand.spriteList.remove(3);
		assertTrue(hand.isValidMove(Card.SEVEN_HEART));
		assertFalse(hand.isValidMove(Card.SEVEN_SPADE));
		// a two on the table with its hit pending: only a two
		LandadexScreen.valueOnTable = Value.TWO;
		hand.hasPendingMissileHit = true;
		assertTrue(hand.isValidMove(Card.TWO_CLUB));
		assertFalse(hand.isValidMove(Card.FIVE_HEART));
		assertFalse(hand.isValidMove(Card.ACE_HEART));
		hand.hasPendingMissileHit = false;
		assertTrue(hand.isValidMove(Card.FIVE_HEART));
		// an ace's suit on the table: that suit or an ace
		LandadexScreen.valueOnTable = Value.ACE;
		assertTrue(hand.isValidMove(Card.KING_HEART));
		assertTrue(hand.isValidMove(Card.ACE_CLUB));
		assertFalse(hand.isValidMove(Card.KING_SPADE));
	}

	/** Whether a card on the table or in the hands that takes touches before this one lies over the point. */
	private static boolean covered(float x, float y, CardSprite card) {
		List<CardSprite> cards = new ArrayList<CardSprite>(NetworkGameFunctions.remoteHand.spriteList);
		cards.addAll(LandadexScreen.scene.spriteList);
		List<CardSprite> mine = new ArrayList<CardSprite>(NetworkGameFunctions.myHand.spriteList);
		cards.addAll(mine.subList(mine.indexOf(card) + 1, mine.size()));
		for (CardSprite s : cards)
			if (s.contains(x, y))
				return true;
		return false;
	}

	private static void dismissTip() throws Exception {
		for (IEntity e : Game.entities())
			if (e instanceof Sprite && ((Sprite) e).getTextureRegion() == LandadexScreen.tipsDismiss) {
				Game.touch((Shape) e);
				Game.waitFor("the tip gone", () -> !Game.entities().contains(e));
			}
	}
}
