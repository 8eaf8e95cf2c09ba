/*
 * Replaces Jetty's default error page with a redirect to the failure page, carrying the error text
 * as the message query parameter; in local mode it targets the local failure path, otherwise the
 * remote base URL tagged with status=failure and type=oidc.
 */
package t3.common.oidc.server;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.oidc.ResponseWriter;

public class OidcErrorHandler extends ErrorHandler {

    private final ServerConfig config;

    public OidcErrorHandler(ServerConfig config) {
        this.config = config;
    }

    @Override
    protected void generateResponse(Request request, Response response, int code, String message, Throwable cause, Callback callback) {
        Logger.error(message);
        Logger.error(cause);

        // Errors such as unmapped paths come without an exception
        String errorMessage = cause != null ? cause.getMessage() : message;

        String redirectUrl = config.isLocal()
                ? new RedirectUrlBuilder(config.getLocalBaseUrl())
                .setPath(config.getFailurePath())
                .addMessage(errorMessage)
                .build()
                : new RedirectUrlBuilder(config.getRemoteBaseUrl())
                .addStatus("failure")
                .addType("oidc")
                .addMessage(errorMessage)
                .build();

        ResponseWriter.sendRedirect(response, callback, redirectUrl);
    }
}
