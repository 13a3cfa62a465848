// Replacement for the weberknecht WebSocket client: the same calls, carried out by Java-WebSocket.
// Events arrive on the client's read thread; onClose is reported only after onOpen.
package de.roderick.weberknecht;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocket {

    private final WebSocketClient client;
    private volatile WebSocketEventHandler eventHandler;
    private volatile boolean opened;
    private volatile Exception error;

    public WebSocket(URI url) throws WebSocketException {
        if (!"ws".equals(url.getScheme()) && !"wss".equals(url.getScheme())) {
            throw new WebSocketException("unsupported protocol: " + url.getScheme());
        }
        client = new WebSocketClient(url) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                if (eventHandler != null) {
                    eventHandler.onOpen();
                }
            }

            @Override
            public void onMessage(String message) {
                if (eventHandler != null) {
                    eventHandler.onMessage(new WebSocketMessage(message));
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (opened && eventHandler != null) {
                    eventHandler.onClose();
                }
            }

            @Override
            public void onError(Exception e) {
                error = e;
            }

            @Override
            public void onWebsocketPing(org.java_websocket.WebSocket conn, Framedata frame) {
                super.onWebsocketPing(conn, frame);
                if (eventHandler != null) {
                    eventHandler.onPing();
                }
            }

            @Override
            public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata frame) {
                super.onWebsocketPong(conn, frame);
                if (eventHandler != null) {
                    eventHandler.onPong();
                }
            }
        };
    }

    public void setEventHandler(WebSocketEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void connect() throws WebSocketException {
        try {
            client.connectBlocking();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new WebSocketException("interrupted while connecting", e);
        }
        if (!opened) {
            throw new WebSocketException("connection failed: "
                    + (error == null ? "handshake refused" : error.getMessage()), error);
        }
    }

    public void send(String data) throws WebSocketException {
        try {
            client.send(data);
        } catch (WebsocketNotConnectedException e) {
            throw new WebSocketException("not connected", e);
        }
    }
}
