package com.landadex.common;

import static org.junit.Assert.assertTrue;

import com.landadex.server.GameServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The other device in an online test: a plain client of the game server that speaks the app's
 * protocol ({"data": encrypted JSON} out, plain JSON in), registered and online.
 */
public class Peer extends WebSocketClient {
	public final String email, nickname;
	/** The gameId of the other player of this peer's game. */
	public String to;
	private final List<JSONObject> inbox = new ArrayList<JSONObject>();

	public Peer(String email) throws Exception {
		super(new URI("wss://game-server.example:8082/"));
		this.email = email;
		nickname = email.split("@")[0];
		GameServer.start();
		assertTrue(connectBlocking(20, TimeUnit.SECONDS));
		send("{serverAction: 0}");
		receive(11);
		send("{serverAction: 6}");
	}

	/** Sends a message as the app does, with this player's e-mail and nickname. */
	@Override
	public void send(String json) {
		try {
			JSONObject message = new JSONObject(json).put("email", email).put("nickname", nickname).put("version", 36);
			super.send(new JSONObject().put("data", Utils.getEncrypted(message.toString())).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(json, e);
		}
	}

	/** Sends a game message to the other player: serverAction 4, his gameId and these fields. */
	public void game(String fields) {
		send("{serverAction: 4, gameId: '" + to + "', " + fields + "}");
	}

	/** Takes the first message with this action that came in, waiting for it. */
	public JSONObject receive(final int action) throws Exception {
		final JSONObject[] found = new JSONObject[1];
		Game.waitFor("action " + action + " at " + nickname, () -> (found[0] = take(action)) != null);
		return found[0];
	}

	public synchronized JSONObject take(int action) {
		for (JSONObject message : inbox)
			if (message.optInt("action") == action) {
				inbox.remove(message);
				return message;
			}
		return null;
	}

	/** The gameId of an online player, asking the server for the list until he is in it. */
	public String gameIdOf(String nickname) throws Exception {
		for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline;) {
			send("{serverAction: 12}");
			JSONArray players = receive(25).getJSONArray("players");
			for (int i = 0; i < players.length(); i++)
				if (players.getJSONObject(i).getString("nickname").equals(nickname))
					return players.getJSONObject(i).getString("gameId");
			Thread.sleep(100);
		}
		throw new AssertionError(nickname + " is not online");
	}

	@Override
	public synchronized void onMessage(String message) {
		try {
			inbox.add(new JSONObject(message));
		} catch (JSONException e) {
			throw new AssertionError(message, e);
		}
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception e) {
	}
}
