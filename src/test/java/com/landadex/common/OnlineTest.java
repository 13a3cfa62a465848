/*
 * Runs the app against the game server started by Peer, which plays the other device over its own
 * socket. start creates the peer, starts the app, then looks up the app player's gameId so that
 * peer.game messages reach it; invitePeer opens the online list, touches the peer and returns the
 * invitation (action 19) the peer receives. Tests hold the GameServer.class lock to keep the
 * server's answers back while they check what the app shows first. closePeer shuts the peer's
 * socket after every test.
 */
package com.landadex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.landadex.server.GameServer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The online parts of the menus against the game server, with a protocol client for the other
 * device: players online, the online list, invitations, leaderboards, statistics sync, and the
 * message rules underneath.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * Stays null in a test that starts the app without a peer, which closePeer checks for.
	 */
	private Peer peer;

	@After
	public void closePeer() throws Exception {
		if (peer != null)
			peer.closeBlocking();
	}

	/** The app on the main menu, online with the peer. */
	private void start(String peerEmail) throws Exception {
		peer = new Peer(peerEmail);
		Game.start("player.one@example.com");
		// The peer connects first; gameIdOf then asks the server for the player list until the
		// app's nickname is in it.
		peer.to = peer.gameIdOf("player.one");
	}

	/** Opens the online list with "2 Player" and touches the peer there. */
	private JSONObject invitePeer() throws Exception {
		Game.touch(616, 235);
		// The row is looked up by nickname among the scroller's items, copied to an array before
		// streaming.
		Game.waitFor("the peer in the online list", () -> Game.texts().contains(peer.nickname) // and its row taking touches
				&& Arrays.stream(LandadexScreen.scroller.items.toArray(new VerticalScrollerItem[0])).anyMatch(i -> peer.nickname.equals(i.nickname)));
		// The online list leaves out the app's own player.
		assertFalse(Game.texts().contains("player.one"));
		Game.touch(Game.text(peer.nickname));
		JSONObject invite = peer.receive(19);
		assertEquals("player.one", invite.getString("nickname"));
		return invite;
	}

	@Test
	public void mainMenuCountsThePlayersOnline() throws Exception {
		peer = new Peer("peer.a@example.com");
		Game.start("player.one@example.com");
		// The count must be a positive number with singular or plural wording, since at least the
		// peer is online.
		assertTrue(Game.texts().toString(), Game.texts().stream().anyMatch(t -> t.matches("[1-9]\\d* Players? Online")));
	}

	@Test
	public void twoPlayerListsTheOthersAndAnInvitedPlayersDeclineShows() throws Exception {
		start("peer.b@example.com");
		invitePeer();
		Game.waitFor("the waiting screen", () -> Game.texts().contains("Waiting for peer.b"));
		// as the invited app declines: to the inviter's game, no opponent named
		peer.game("action: 21, opponent: ''");
		// The decline text uses the peer's nickname, the part of its e-mail before the @.
		Game.waitFor("the decline", () -> Game.texts().contains("peer.b can't play now."));
		// This point closes the decline message; the wait then needs the game unpaused and the
		// online list back.
		Game.touch(614, 410);
		Game.waitFor("the online list", () -> !LandadexScreen.isPaused && Game.texts().contains("peer.b"));
	}

	@Test
	public void invitedAppDeclinesAndIgnoresUnknownActions() throws Exception {
		start("peer.c@example.com");
		// An unknown action and a message without an action come first; the app must ignore both
		// and still show the challenge (action 19) that follows.
		peer.game("action: 99");
		peer.game("card: 'ACE_CLUB'");
		peer.game("action: 19");
		Game.waitFor("the challenge", () -> Game.texts().stream().anyMatch(t -> t.startsWith("peer.c would like to"))
				&& Local.sprite(LandadexScreen.declineTextureRegion) != null); // its last part
		// This point is the decline button: the app answers with action 21 and its own nickname
		// and stays unpaused on the main menu.
		Game.touch(453, 344);
		assertEquals("player.one", peer.receive(21).getString("nickname"));
		assertFalse(LandadexScreen.isPaused);
		assertEquals(ScreenType.MAIN_MENU, LandadexScreen.screenType);
	}

	@Test
	public void leaderboardsShowTheCacheFirstThenTheServerLists() throws Exception {
		start("peer.d@example.com");
		// Action 8 adds 40 points for the peer; the reply with action 31 is awaited before the
		// leaderboards are asked for.
		peer.send("{serverAction: 8, points: 40}");
		peer.receive(31);
		// The cached weekly list holds a name the server does not know, so the test can tell which
		// list is drawn.
		Utils.saveOfflineLeaderboard("[{nickname: 'cached.d', rank: 1, points: 5}]", LeaderboardType.TOP_10);
		synchronized (GameServer.class) {
			// the server cannot answer yet
			Game.touch(105, 449);
			Game.waitFor("the cached weekly list", () -> Game.texts().contains("cached.d"));
		}
		// Once the lock is released the server's list replaces the cached one and is also saved as
		// the new cache.
		Game.waitFor("the weekly list", () -> Game.texts().contains("peer.d") && !Game.texts().contains("cached.d"));
		assertTrue(Game.texts().contains("40"));
		assertTrue(Utils.getOfflineLeaderboard(LeaderboardType.TOP_10).contains("peer.d"));
		// all time: players without points this week too
		Game.touch(537, 453);
		Game.waitFor("the all-time list", () -> Game.texts().contains("player.one") && Game.texts().contains("peer.d"));
		// Each leaderboard type keeps its own cache, so the all-time list is saved separately.
		assertTrue(Utils.getOfflineLeaderboard(LeaderboardType.ALL_TIME).contains("player.one"));
	}

	@Test
	public void statsOfAnOnlineGameComeBackAsTotals() throws Exception {
		start("peer.e@example.com");
		invitePeer();
		// the peer accepts and deals: the cutter seven for itself, then plays it
		peer.game("action: 2, cutter: TEN_HEART, remoteGuy: [SEVEN_HEART, THREE_CLUB, THREE_SPADE, FOUR_CLUB, FOUR_SPADE, FIVE_CLUB, SIX_CLUB],"
				+ " localGuy: [KING_CLUB, KING_SPADE, KING_DIAMOND, QUEEN_CLUB, QUEEN_SPADE, QUEEN_DIAMOND, JACK_CLUB]");
		// The deal puts the app into a multiplayer game with the peer to move.
		Game.waitFor("the deal", () -> LandadexScreen.screenType == ScreenType.MULTIPLAYER && LandadexScreen.turn == Turn.REMOTEPLAYER);
		// The peer plays its seven, and the game ends, as the wait for the game points text shows.
		peer.game("action: 3, card: SEVEN_HEART");
		Game.waitFor("the game over screen", () -> Game.texts().stream().anyMatch(t -> t.startsWith("Game points:")));
		Local.gameOver();
		// Action 17 asks the server for the totals of the listed e-mails; the reply with action 35
		// must match the app's local count of online games and its rank.
		peer.send("{serverAction: 17, emails: ['player.one@example.com']}");
		JSONObject totals = peer.receive(35).getJSONArray("players").getJSONObject(0);
		assertEquals(1, totals.getInt("playedOnline"));
		assertEquals(1, Statistics.getGamesPlayed("playedOnline", "total"));
		assertEquals(totals.getInt("rank"), Statistics.getRank());
	}

	@Test
	public void forcedMessagesWaitWhileDisconnectedAndGoOutOnAction11() throws Exception {
		Game.start("player.one@example.com");
		// Clearing the active network and resetting the server disconnects the app; putting the
		// network info back lets it reconnect.
		ConnectivityManager cm = (ConnectivityManager) LandadexScreen.gs.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		GameServer.reset();
		Game.waitFor("the connection lost", () -> !NetworkGame.isConnected);
		shadowOf(cm).setActiveNetworkInfo(online);
		synchronized (GameServer.class) {
			// While disconnected, forced sends are queued with a later one replacing the earlier,
			// and the unforced one is not queued: 3, then 7, then 100 leaves only 7.
			NetworkGame.sendMessage(new JSONObject("{serverAction: 8, points: 3}"), true);
			NetworkGame.sendMessage(new JSONObject("{serverAction: 8, points: 7}"), true);
			NetworkGame.sendMessage(new JSONObject("{serverAction: 8, points: 100}"), false);
			assertEquals(1, NetworkGame.messageQueue.size());
			assertEquals(7, NetworkGame.messageQueue.get(0).getInt("points"));
			// the socket opens, but the queue waits for the server's action 11
			Game.waitFor("the connection", () -> NetworkGame.isConnected);
			// Inside the lock the server cannot send action 11, so the queue stays full even with
			// the socket open.
			assertEquals(1, NetworkGame.messageQueue.size());
		}
		// After release the queued message goes out and total points become exactly 7, not 10 or
		// 110.
		Game.waitFor("the queue sent", () -> NetworkGame.messageQueue.isEmpty() && Statistics.getPoints("total") == 7);
	}
}
