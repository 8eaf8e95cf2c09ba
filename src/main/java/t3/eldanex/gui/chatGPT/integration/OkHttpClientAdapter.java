/*
 * Lets LangChain4J send its HTTP calls through a prepared OkHttpClient. LangChain4J requests are
 * turned into OkHttp requests, and OkHttp responses are turned back into LangChain4J responses or
 * server-sent events. Both execute methods block the calling thread until the whole response has
 * been read. getOkHttpClient exposes the same client so the Azure SDK can share it.
 */
package t3.eldanex.gui.chatGPT.integration;

import dev.langchain4j.http.client.HttpClient;
import dev.langchain4j.http.client.HttpRequest;
import dev.langchain4j.http.client.SuccessfulHttpResponse;
import dev.langchain4j.http.client.sse.ServerSentEventListener;
import dev.langchain4j.http.client.sse.ServerSentEventParser;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Adapter that wraps an OkHttpClient and implements LangChain4J's HttpClient interface.
 */
public class OkHttpClientAdapter implements HttpClient {

    private final OkHttpClient client;

    public OkHttpClientAdapter(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public SuccessfulHttpResponse execute(HttpRequest request) {
        try {
            okhttp3.Request okHttpRequest = toOkHttpRequest(request);
            try (Response response = client.newCall(okHttpRequest).execute()) {
                // The whole body is read into a string before the status is checked, so the error
                // message can include it.
                String body = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    // Any status outside 200–299 becomes an exception, so callers only get
                    // successful responses.
                    throw new RuntimeException("HTTP request failed with status code " + response.code() + ". Response body: " + body);
                }
                return SuccessfulHttpResponse.builder()
                        .statusCode(response.code())
                        .headers(response.headers().toMultimap())
                        .body(body)
                        .build();
            }
        } catch (IOException e) {
            // Connection and read failures are wrapped in an unchecked exception because the
            // interface method declares none.
            throw new RuntimeException("Network request failed", e);
        }
    }

    @Override
    public void execute(HttpRequest request, ServerSentEventParser parser, ServerSentEventListener listener) {
        okhttp3.Request okHttpRequest = toOkHttpRequest(request);
        // The stream is read on the calling thread, and the response stays open until the parser
        // has consumed it.
        try (Response response = client.newCall(okHttpRequest).execute()) {
            if (!response.isSuccessful()) {
                String body = response.body() != null ? response.body().string() : "";
                // A failed status reports onError and returns without calling onClose.
                listener.onError(new RuntimeException("Streaming failed: " + response.code() + " " + body));
                return;
            }
            ResponseBody body = response.body();
            if (body != null) {
                try (InputStream in = body.byteStream()) {
                    parser.parse(in, listener);
                } catch (Exception e) {
                    // A parse error goes to onError, and onClose still follows it.
                    listener.onError(e);
                }
                listener.onClose();
            } else {
                listener.onClose();
            }
        } catch (IOException e) {
            // If the call itself fails, only onError is called.
            listener.onError(e);
        }
    }

    private okhttp3.Request toOkHttpRequest(HttpRequest request) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.url());

        // Each value of a header is added separately, so headers with several values keep all of
        // them.
        request.headers().forEach((name, values) ->
                values.forEach(value -> builder.addHeader(name, value))
        );

        RequestBody body = null;
        if (request.body() != null) {
            // The body gets the first Content-Type value from the request headers, or
            // "application/json" when there is none.
            String contentType = request.headers().get("Content-Type") != null
                    ? request.headers().get("Content-Type").get(0)
                    : "application/json";
            MediaType mediaType = MediaType.parse(contentType);
            body = RequestBody.create(request.body(), mediaType);
        } else if ("POST".equalsIgnoreCase(request.method().name()) || "PUT".equalsIgnoreCase(request.method().name())) {
            // OkHttp rejects a POST or PUT without a body, so an empty one is sent.
            body = RequestBody.create(new byte[0], null);
        }
        builder.method(request.method().name(), body);

        return builder.build();
    }
    // Expose the configured OkHttpClient for delegation
    public OkHttpClient getOkHttpClient() {
        // The same instance is returned, not a copy, so users share its connection pool, TLS and
        // proxy settings.
        return client;
    }
}
