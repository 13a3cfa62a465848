// Replacement for the weberknecht WebSocket client: the connection events it reports.
package de.roderick.weberknecht;

public interface WebSocketEventHandler {

    void onOpen();

    void onMessage(WebSocketMessage message);

    void onClose();

    void onPing();

    void onPong();
}
