/*
 * Replaces Jetty's HTML error pages with a small JSON body holding the response status and the
 * error message Jetty left on the request, serialised with the mapper the server also gives the
 * MCP transport.
 */
package app.mcp.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.util.Callback;

/**
 * Jetty error handler that returns JSON instead of the default HTML error page.
 */
class JsonErrorHandler extends ErrorHandler {

    private final ObjectMapper objectMapper;

    JsonErrorHandler(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) {
        int status = response.getStatus();
        String message = (String) request.getAttribute("org.eclipse.jetty.server.error_message");

        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json; charset=utf-8");
        // Writes the whole body as the last content and passes the callback on; returning true
        // marks the error as handled.
        Content.Sink.write(response, true, buildErrorBody(status, message), callback);
        return true;
    }

    /**
     * Map.of rejects null values, so a missing message becomes an empty string; if serialisation
     * fails, a fixed body reporting 500 is returned whatever the real status.
     */
    private String buildErrorBody(int status, String message) {
        try {
            return objectMapper.writeValueAsString(Map.of(
                "status", status,
                "error", message != null ? message : ""));
        } catch (JsonProcessingException e) {
            return "{\"status\":500,\"error\":\"\"}";
        }
    }
}
