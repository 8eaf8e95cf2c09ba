/*
 * Turns the query fields of an authorization redirect into an AuthorizationResponse and chooses
 * the page the browser is sent to. It passes the response to waiting code through a future settled
 * by complete().
 */
package t3.common.auth.model;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.util.Fields;

import t3.common.oidc.AuthorizationResponse;
import t3.common.oidc.server.RedirectUrlBuilder;

public class AuthCallbackFuture {



    private final CompletableFuture future = new CompletableFuture();
    private final RedirectUrlBuilder primaryInfo;
    private final RedirectUrlBuilder fallbackInfo;

    public AuthCallbackFuture(RedirectUrlBuilder primaryInfo, RedirectUrlBuilder fallbackInfo) {
        this.primaryInfo = primaryInfo;
        this.fallbackInfo = fallbackInfo;
    }

    public AuthorizationResponse parseResponse(Fields fields) {
        String error = fields.getValue("error");
        String errorDescription = fields.getValue("error_description");
        // An error wins even when a code is present; its description is copied and may be null.
        if (error != null&&!error.isBlank()) {
            return AuthorizationResponse.empty().withError(error).withErrorDescription(errorDescription);
        }
        String code = fields.getValue("code");
        String state = fields.getValue("state");
        // A missing or blank code without an error becomes a fixed error; state is copied as
        // received and may be null.
        if (code==null||code.isBlank()) {
            return AuthorizationResponse.empty().withError("Invalid authorization code");
        }
        return AuthorizationResponse.empty().withCode(code).withState(state);
    }

    public String resolveDeviceCode(AuthorizationResponse response) {
        // No error selects primaryInfo's page; any error selects fallbackInfo's page with the
        // error text added as a message.
        return (response.getError() == null)
                ? primaryInfo.build()
                : fallbackInfo.addMessage(response.getError()).build();
    }

    /**
     * Same as {@link #resolveDeviceCode(AuthorizationResponse)}: the page the browser is sent to.
     */
    public String resolveRedirectUrl(AuthorizationResponse response) {
        return resolveDeviceCode(response);
    }

    public void complete(AuthorizationResponse response) {
        // Only the first call settles the future; later calls have no effect.
        future.complete(response);
    }

    public CompletableFuture getFuture() {
        return future;
    }
}
