// Stand-in for the advert server (not the real service): serves the advert list and theme images of
// adverts.json, confirms posted hits and answers the version, over HTTP on the loopback address, port 80.
package com.landadex.adverts;

import com.landadex.common.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertServer {

    private static final String STARTED = "landadex.advertserver.started";

    /**
     * Starts the server once per JVM (a system property marks it, so class loaders share it) and
     * returns once it is listening.
     */
    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            final String list;
            final String version;
            final Map<String, byte[]> images = new HashMap<String, byte[]>();
            try {
                JSONObject data = new JSONObject(new String(read("adverts.json"), "UTF-8"));
                JSONArray adverts = data.getJSONArray("adverts");
                for (int i = 0; i < adverts.length(); i++) {
                    JSONObject advert = adverts.getJSONObject(i).getJSONObject("Advert");
                    String path = new URL(advert.getString("themeFile3")).getPath();
                    byte[] image = read(path.substring(path.lastIndexOf('/') + 1));
                    images.put(path, image);
                    advert.put("themeFile3Size", image.length);
                }
                list = adverts.toString();
                version = Integer.toString(data.getInt("version"));
            } catch (JSONException e) {
                throw new IOException("adverts.json: " + e.getMessage(), e);
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/api/adverts/")) {
                    send(exchange, 200, "application/json", list.getBytes("UTF-8"));
                } else if (path.equals("/api/adverts/hit/") && exchange.getRequestMethod().equals("POST")) {
                    send(exchange, 200, "application/json", hits(exchange).getBytes("UTF-8"));
                } else if (path.equals("/get-landadex-version.php")) {
                    send(exchange, 200, "text/plain", version.getBytes("UTF-8"));
                } else if (images.containsKey(path)) {
                    send(exchange, 200, "image/png", images.get(path));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
                }
            });
            server.start();
            System.setProperty(STARTED, "true");
        }
    }

    /** The reply to a hit post: the ids of the hits in the encrypted JSON array of form field "data". */
    private static String hits(HttpExchange exchange) throws IOException {
        String data = null;
        for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2 && URLDecoder.decode(pair[0], "UTF-8").equals("data")) {
                data = Utils.getDecrypted(URLDecoder.decode(pair[1], "UTF-8"));
            }
        }
        try {
            if (data == null) throw new JSONException("no readable data field");
            JSONArray hits = new JSONArray(data);
            JSONArray ids = new JSONArray();
            for (int i = 0; i < hits.length(); i++) {
                ids.put(hits.getJSONObject(i).getInt("id"));
            }
            return new JSONObject().put("error", false).put("data", ids.toString()).toString();
        } catch (JSONException e) {
            return "{\"error\":true,\"data\":" + JSONObject.quote(e.getMessage()) + "}";
        }
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = AdvertServer.class.getResourceAsStream(name);
        if (in == null) throw new FileNotFoundException(name + " is not on the class path");
        try (in) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
