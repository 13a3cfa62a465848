// Stand-in for the game server (wss://game-server.example:8082/), not the real service: a TLS
// WebSocket server on the loopback address that keeps players in memory, answers the client's
// serverAction requests and forwards game messages to the other player's connection.
package com.landadex.server;

import com.landadex.common.Utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

    private static final int PORT = 8082;
    private static final String[] STATS = {"playedLocal", "wonLocal", "playedJoker", "wonJoker",
            "playedOnline", "wonOnline", "points"};

    private static Server server;
    private static int lastGameId = 0;
    private static final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private static final Map<String, Conn> connections = new HashMap<String, Conn>();

    private static class Player {
        String email, nickname, week = "";
        int weekPoints;
        final Map<String, Integer> stats = new HashMap<String, Integer>();

        int get(String key) {
            Integer value = stats.get(key);
            return value == null ? 0 : value;
        }
    }

    private static class Conn {
        final WebSocket socket;
        final String gameId;
        Player player;
        boolean online;
        Conn invited;

        Conn(WebSocket socket, String gameId) {
            this.socket = socket;
            this.gameId = gameId;
        }
    }

    /** Starts the server once per JVM and returns when it listens. */
    public static synchronized void start() {
        if (server != null)
            return;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("tls.dir") + "/server.p12")) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "changeit".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);

            Server s = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            s.setReuseAddr(true);
            s.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
            s.start();
            if (!s.started.await(20, TimeUnit.SECONDS) || s.startError != null)
                throw new IllegalStateException("game server did not start", s.startError);
            server = s;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("game server did not start", e);
        }
    }

    /** Forgets all players and closes every connection, as a restarted server would. */
    public static void reset() {
        List<Conn> open;
        synchronized (GameServer.class) {
            players.clear();
            open = new ArrayList<Conn>(connections.values());
            connections.clear();
        }
        for (Conn conn : open)
            conn.socket.close();
    }

    private static class Server extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startError;

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            synchronized (GameServer.class) {
                Conn conn = new Conn(socket, Integer.toString(++lastGameId));
                socket.setAttachment(conn);
                connections.put(conn.gameId, conn);
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            Conn conn = socket.getAttachment();
            synchronized (GameServer.class) {
                if (conn != null && connections.get(conn.gameId) == conn)
                    connections.remove(conn.gameId);
            }
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            if (socket == null) {
                startError = e;
                started.countDown();
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                String plain = Utils.getDecrypted(new JSONObject(text).getString("data"));
                if (plain != null)
                    handle((Conn) socket.getAttachment(), new JSONObject(plain));
            } catch (JSONException | WebsocketNotConnectedException e) {
                // not a client message, or its receiver is gone: dropped
            }
        }
    }

    private static synchronized void handle(Conn conn, JSONObject msg) throws JSONException {
        if (conn == null || connections.get(conn.gameId) != conn)
            return;
        int serverAction = msg.optInt("serverAction", -1);
        if (serverAction == 4 || (serverAction == -1 && msg.has("action"))) {
            forward(conn, msg);
            return;
        }
        Player player = player(msg);
        if (player == null)
            return;
        JSONObject answer = new JSONObject();
        switch (serverAction) {
        case 0:
            conn.player = player;
            answer.put("action", 11).put("nickname", player.nickname);
            break;
        case 6:
        case 7:
            conn.online = serverAction == 6;
            return;
        case 8:
            for (String key : STATS)
                player.stats.put(key, player.get(key) + msg.optInt(key));
            if (!player.week.equals(week())) {
                player.week = week();
                player.weekPoints = 0;
            }
            player.weekPoints += msg.optInt("points");
            answer.put("action", 31).put("player", describe(player));
            break;
        case 12:
        case 13:
            JSONArray online = new JSONArray();
            for (Conn c : connections.values()) {
                if (c.player != null && c.online)
                    online.put(new JSONObject().put("nickname", c.player.nickname).put("gameId", c.gameId)
                            .put("rank", rank(c.player.get("points"), false)).put("points", c.player.get("points")));
            }
            if (serverAction == 12)
                answer.put("action", 25).put("players", online);
            else
                answer.put("action", 26).put("players", online.length());
            break;
        case 14:
            answer.put("action", 27).put("weeklyleaderboards", leaderboard(true));
            break;
        case 15:
            answer.put("action", 28).put("leaderboards", leaderboard(false));
            break;
        case 16:
            String nickname = msg.getString("newNickname");
            answer.put("action", 33).put("nickname", nickname);
            for (Player p : players.values()) {
                if (p != player && p.nickname.equalsIgnoreCase(nickname))
                    answer.put("error", "Nickname Taken");
            }
            if (!answer.has("error"))
                player.nickname = nickname;
            break;
        case 17:
            JSONArray accounts = new JSONArray();
            JSONArray emails = msg.optJSONArray("emails");
            for (int i = 0; emails != null && i < emails.length(); i++) {
                Player p = players.get(emails.getString(i));
                if (p != null)
                    accounts.put(describe(p));
            }
            answer.put("action", 35).put("players", accounts);
            break;
        default:
            return;
        }
        conn.socket.send(answer.toString());
    }

    /** Sends a game message to the other player, stamped with the sender's nickname and gameId. */
    private static void forward(Conn from, JSONObject msg) throws JSONException {
        Conn to = connections.get(msg.optString("gameId"));
        if (msg.optInt("action") == 21) {
            for (Conn c : connections.values()) {
                if (c.invited == from && c.player != null && c.player.nickname.equals(msg.optString("opponent")))
                    to = c;
            }
            if (to != null && to.invited == from)
                to.invited = null;
        }
        if (to == null || to == from)
            return;
        if (msg.optInt("action") == 19)
            from.invited = to;
        msg.put("gameId", from.gameId);
        if (from.player != null)
            msg.put("nickname", from.player.nickname);
        to.socket.send(msg.toString());
    }

    private static Player player(JSONObject msg) {
        String email = msg.optString("email");
        if (email.length() == 0)
            return null;
        Player player = players.get(email);
        if (player == null) {
            player = new Player();
            player.email = email;
            player.nickname = msg.optString("nickname", email.split("@")[0]);
            players.put(email, player);
        }
        return player;
    }

    private static JSONObject describe(Player player) throws JSONException {
        JSONObject json = new JSONObject().put("rank", rank(player.get("points"), false))
                .put("nickname", player.nickname).put("email", player.email);
        for (String key : STATS)
            json.put(key, player.get(key));
        return json;
    }

    private static String week() {
        LocalDate today = LocalDate.now();
        return today.get(IsoFields.WEEK_BASED_YEAR) + "-" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    private static int points(Player player, boolean weekly) {
        if (!weekly)
            return player.get("points");
        return player.week.equals(week()) ? player.weekPoints : 0;
    }

    private static int rank(int points, boolean weekly) {
        int rank = 1;
        for (Player p : players.values()) {
            if (points(p, weekly) > points)
                rank++;
        }
        return rank;
    }

    /** Players by points, most first; the weekly board holds the top 10 with points this week. */
    private static JSONArray leaderboard(boolean weekly) throws JSONException {
        List<Player> ranked = new ArrayList<Player>();
        for (Player p : players.values()) {
            if (!weekly || points(p, true) > 0)
                ranked.add(p);
        }
        ranked.sort((a, b) -> points(b, weekly) - points(a, weekly));
        JSONArray list = new JSONArray();
        for (Player p : ranked.subList(0, weekly ? Math.min(10, ranked.size()) : ranked.size())) {
            int points = points(p, weekly);
            list.put(new JSONObject().put("nickname", p.nickname).put("rank", rank(points, weekly)).put("points", points));
        }
        return list;
    }
}
