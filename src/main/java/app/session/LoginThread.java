package app.session;

import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import t3.common.oidc.OidcHttpClient;
import t3.common.oidc.OidcAuthenticator2;
import t3.common.oidc.TokenResponse;
import t3.common.auth.model.TokenResult;

/**
 * A daemon thread running the interactive login, so it never keeps the JVM alive.
 */
public class LoginThread extends Thread {
    private final CompletableFuture result;
    private final SessionSettings request;
    private final OAuthRedirectConfig callbackConfig;
    private final OidcHttpClient connector;

    private OidcAuthenticator2 flow;


    /**
     * Creates a new thread to handle the user login flow.
     *
     * @param result         a CompletableFuture instance to be completed when the login flow is finished.
     * @param request        a SessionSettings instance containing the request settings.
     * @param callbackConfig the OAuthRedirectConfig instance containing the redirect configuration.
     * @param connector      the OidcHttpClient instance to use for the login flow.
     */
    public LoginThread(CompletableFuture result, SessionSettings request, OAuthRedirectConfig callbackConfig, OidcHttpClient connector) {
        // The thread is named for easier identification in thread dumps.
        super("App::" + LoginThread.class.getSimpleName());
        super.setDaemon(true);
        this.result = result;
        this.request = request;
        this.callbackConfig = callbackConfig;
        this.connector = connector;
    }


    /**
     * Executes the user login flow.
     * Completes the future with a TokenResponse instance,
     * containing the access token, refresh token, and id token.
     */
    @Override
    public void run() {
        try {
            // A cancel that arrives before start is reported as a user cancel without starting the
            // flow.
            if (Thread.currentThread().isInterrupted()) {
                result.complete(new TokenResponse("Canceled by user."));
                return;
            }
            flow = new OidcAuthenticator2(connector, callbackConfig);
            final TokenResult tokenResult = flow.authenticate(request);
            if (tokenResult.hasError()) {
                result.complete(new TokenResponse(tokenResult.getError()));
            } else {
                final TokenResponse tokens;
                tokens = new TokenResponse(tokenResult.getIdToken(), tokenResult.getAccessToken(), tokenResult.getRefreshToken(),
                                           tokenResult.getExpiresIn());
                result.complete(tokens);
            }
            // Closed only on normal completion. Exceptions close or cancel the flow in the
            // handlers below.
            flow.close();
        } catch (InterruptedException interruptedException) {
            if (flow != null) {
                flow.cancel();
            }
            // The future is completed normally with an error response, never exceptionally.
            result.complete(new TokenResponse("Canceled by user."));
            // Restores the interrupt flag after handling the interrupt.
            Thread.currentThread().interrupt();
        } catch (Exception exception) {
            Logger.error(exception);
            if (flow != null) {
                flow.close();
            }
            result.complete(new TokenResponse(exception.getMessage()));
        }
    }
}
