/*
 * Serves the failure page: the message query parameter, or a default text when it is absent, is
 * URL-decoded, HTML-escaped and substituted for the ${ERROR_MESSAGE} placeholder in a classpath
 * HTML template, then sent as an error response.
 */
package t3.common.oidc.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.pmw.tinylog.Logger;

import t3.common.oidc.ResponseWriter;

public class ErrorPageHandler extends AsyncHandler {

    private final String errorPagePath;

    public ErrorPageHandler(String errorPagePath) {
        this.errorPagePath = errorPagePath;
    }

    @Override
    public boolean serve(Request request, Response response, Callback callback) throws Exception {
        try {
            Fields result = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
            // A missing parameter yields null, which the Optional turns into the default message.
            Optional<String> maybeMessage = Optional.ofNullable(result.getValue("message"));
            String msg = URLDecoder.decode(maybeMessage.orElse("Something went wrong"), StandardCharsets.UTF_8);
            // The template is read from the classpath again on every request.
            String body = ResourceLoader.readResource(errorPagePath)
                    .replace("${ERROR_MESSAGE}", escapeHtml(msg));

            ResponseWriter.sendError(response, callback, body);
            return true;
        } catch (Exception e) {
            Logger.error(e);
            // Returning false tells Jetty this handler did not take the request.
            return false;
        }
    }

    /** The message comes from the query string, so it must not be inserted into the page as markup */
    private static String escapeHtml(String text) {
        // For example, <b>"x" becomes &lt;b&gt;&quot;x&quot;.
        StringBuilder escaped = new StringBuilder(text.length());
        // Each input character is escaped exactly once as it is scanned, so text that already
        // looks like an entity is escaped again: &lt; in the message becomes &amp;lt; and displays
        // literally.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
