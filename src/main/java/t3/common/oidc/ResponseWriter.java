/*
 * Writes complete HTML responses through Jetty's core Response API: a 308 redirect, a 500 error
 * and a 200 page. Each method encodes the body as UTF-8, sets the status and headers, then writes
 * the body as the last content, so the callback completes the exchange.
 */
package t3.common.oidc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public class ResponseWriter {

    public static void sendRedirect(Response response, Callback callback, String url) {
        String body = String.format("<html><body>Redirecting to <a href=\"%s\">%s</a></body></html>", url, url);
        ByteBuffer content = StandardCharsets.UTF_8.encode(body);

        // 308 keeps the request method and body on redirect, unlike 302; the HTML body gives a
        // link for clients that don't follow the Location header.
        response.setStatus(HttpStatus.PERMANENT_REDIRECT_308);
        HttpFields.Mutable headers = response.getHeaders();
        headers.put("Location", url);
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.getMimeType());
        // Content-Length is taken from the encoded buffer, not the string, because UTF-8 can use
        // several bytes per character: "é" is one char but two bytes.
        headers.put(HttpHeader.CONTENT_LENGTH, String.valueOf(content.remaining()));
        headers.put(HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name());
        headers.put(HttpHeader.CACHE_CONTROL, "no-cache");
        // true marks this write as the last, so every header has to be set before it.
        response.write(true, content, callback);
    }

    public static void sendError(Response response, Callback callback, String body) {

        ByteBuffer content = StandardCharsets.UTF_8.encode(body);

        HttpFields.Mutable headers = response.getHeaders();
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.getMimeType());
        headers.put(HttpHeader.CONTENT_LENGTH, String.valueOf(content.remaining()));
        headers.put(HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name());
        headers.put(HttpHeader.CACHE_CONTROL, "no-cache");
        response.write(true, content, callback);
    }

    public static void sendOk(Response response, Callback callback, String body) {

        ByteBuffer content = StandardCharsets.UTF_8.encode(body);

        HttpFields.Mutable headers = response.getHeaders();
        response.setStatus(HttpStatus.OK_200);
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.getMimeType());
        headers.put(HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name());
        headers.put(HttpHeader.CONTENT_LENGTH, String.valueOf(content.remaining()));
        headers.put(HttpHeader.CACHE_CONTROL, "no-cache");
        response.write(true, content, callback);
    }
}
