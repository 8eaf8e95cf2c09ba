/*
 * Answers the browser's GET on the local sign-in callback. It passes the query's code to the
 * callback server's future, waits for the server's result future, and replies with JSON holding
 * the version plus either the account email or an error text. A CORS allow header is added only
 * for origins that LocalCallbackServer.isTrustedOrigin accepts. Five seconds after replying, a
 * separate thread stops the whole callback server.
 */
package t3.common.auth.flow;

import com.google.gson.JsonObject;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import app.utils.FeatureFlags2;

public class AuthenticatedHandler extends Handler.Abstract {
    final LocalCallbackServer server;

    public AuthenticatedHandler(LocalCallbackServer server) {
        super();
        this.server = server;
    }

    // It's not really permissive here. We only allow certain origins
    @SuppressFBWarnings(
            value = "PERMISSIVE_CORS",
            justification = "This local connection with the browser involves no user data"
    )
    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        if (!HttpMethod.GET.is(request.getMethod())) {
            response.setStatus(HttpStatus.METHOD_NOT_ALLOWED_405);
            callback.succeeded();
            return true;
        }
        // Null when the query has no code parameter; that null is still passed on to the callback
        // future.
        String code = Request.extractQueryParameters(request, StandardCharsets.UTF_8).getValue("code");
        String origin = request.getHeaders().get("Origin");
        HttpFields.Mutable headers = response.getHeaders();
        if (origin == null) {
            Logger.warn("'Origin' header not set");
        } else if (LocalCallbackServer.isTrustedOrigin(origin)) {
            headers.put("Access-Control-Allow-Origin", origin);
        }
        // Completing this starts the code exchange registered in LoginFlow. On a repeat request
        // the future is already done, so this call has no effect.
        server.callbackFuture.complete(code);
        String errorMessage = null;
        JsonObject object = new JsonObject();
        object.addProperty("version", FeatureFlags2.getInstance().getVersion());
        try {
            // Blocks this request thread until the exchange settles. A failed exchange arrives as
            // ExecutionException, and the text of its cause becomes the error field.
            AccountDetails account = (AccountDetails) server.result.get();
            object.addProperty("email", account.getEmail());
            response.setStatus(HttpStatus.OK_200);
        } catch (InterruptedException e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
            errorMessage = e.toString();
        } catch (ExecutionException e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
            errorMessage = e.getCause().toString();
        }
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        headers.put(HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name());
        if (errorMessage != null) {
            object.addProperty("error", errorMessage);
        }
        response.write(true, StandardCharsets.UTF_8.encode(object.toString()), callback);
        // The delay leaves time for the reply written above to reach the browser before the server
        // stops; a failure in stop() is only logged.
        new Thread(() -> {
            try {
                Thread.sleep(5000);
                server.stop();
            } catch (Exception e) {
                Logger.warn(e);
            }
        }).start();
        return true;
    }

}
