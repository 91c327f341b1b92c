/*
 * Replacement for the kat WebSocket call (not served by a registry): a WebSocket opened through
 * okhttp's own newWebSocket when enqueued.
 */
package plus.kat.sdk.ws;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class WebSocketCall {
    private final OkHttpClient client;
    private final Request request;

    private WebSocketCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public static WebSocketCall create(OkHttpClient client, Request request) {
        return new WebSocketCall(client, request);
    }

    public WebSocket enqueue(WebSocketListener listener) {
        return client.newWebSocket(request, listener);
    }
}
