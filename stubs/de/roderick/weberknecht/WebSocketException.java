// Replacement for the weberknecht WebSocket client: its checked error.
package de.roderick.weberknecht;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
