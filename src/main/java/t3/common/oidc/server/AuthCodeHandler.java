/*
 * Receives the browser's redirect from the identity provider, hands its query parameters to an
 * AuthCallbackFuture and then redirects the browser to the success or failure URL that processor
 * resolves. The processor is completed before the redirect is sent, and on any exception it is
 * completed with an error result, so whoever waits on its future gets an outcome either way.
 */
package t3.common.oidc.server;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.pmw.tinylog.Logger;

import t3.common.oidc.AuthorizationResponse;
import t3.common.oidc.ResponseWriter;
import t3.common.auth.model.AuthCallbackFuture;

public class AuthCodeHandler extends AsyncHandler {

    private final AuthCallbackFuture processor;

    public AuthCodeHandler(RedirectUrlBuilder successUrl, RedirectUrlBuilder failureUrl) {
        this.processor = new AuthCallbackFuture(successUrl, failureUrl);
    }

    @Override
    @SuppressFBWarnings(value = "PERMISSIVE_CORS", justification = "This local connection with the browser involves no user data")
    public boolean serve(Request request, Response response, Callback callback) throws Exception {
        try {
            Fields result = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
            AuthorizationResponse authResult = processor.parseResponse(result);
            processor.complete(authResult);

            String target = processor.resolveRedirectUrl(authResult);
            ResponseWriter.sendRedirect(response, callback, target);

            return true;
        } catch (Exception e) {
            Logger.error(e);
            String errorMsg = "AuthorizationCode wasn't given from the IDP";
            processor.complete(AuthorizationResponse.empty().withError(errorMsg));
            // Rethrown after completing the processor so Jetty still treats the request as failed;
            // AsyncHandler.handle completes its own completion future in both cases.
            throw e;
        }
    }

    @Override
    public CompletableFuture unsupportedFuture() {
        return processor.getFuture();
    }
}
