package app.session;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.access.AccessManager;
import t3.access.AccessManagerClient;
import t3.access.AuthService;
import t3.access.Session;
import t3.access.TimeWindow;
import t3.common.license.LicenseService;
import t3.common.auth.ActivationSession;
import t3.common.oidc.AuthOutcome;
import t3.common.oidc.TokenResponse;
import app.eldanex.gui.AppWindow;
import app.utils.ExceptionMapper;
import app.utils.gui.dialogs.MessageBox;
import app.utils.gui.dialogs.MessageIcon;
import t3.utils.swt.SwtUtils;

/**
 * A static flag guards the refresher, so only one TokenRefresher starts per process, across all
 * instances.
 */
public class AccessManagerImpl implements AuthService, LicenseService {

    /**
     * Atomic boolean to indicate whether the token refresh process has started.
     */
    private static final AtomicBoolean refreshStarted = new AtomicBoolean(false);

    /**
     * The AccessManagerClient instance used for making API calls to the Access Manager service.
     */
    private final AccessManagerClient client;


    /**
     * Creates a new instance of AccessManagerImpl.
     * Initializes the client instance.
     */
    public AccessManagerImpl() {
        this.client = new AccessManagerClient();
    }


    /**
     * Logs in the user to the Access Manager service.
     *
     * @return A CompletableFuture that completes with null once the tokens are stored and the connections refreshed.
     * If the login fails, the CompletableFuture is completed exceptionally with the error message.
     */
    @Override
    public CompletableFuture loginAsync(ActivationSession server) {
        final CompletableFuture<TokenResponse> tokenFuture = client.login();
        final CompletableFuture result = new CompletableFuture<>();

        // Runs on whatever thread completes the login future. The refreshConnections network calls
        // block that thread.
        tokenFuture.thenAccept((Consumer<TokenResponse>) tokenResponse -> {
            if (tokenResponse.hasError()) {
                // A token error completes the result exceptionally with the error text.
                result.completeExceptionally(new Throwable(tokenResponse.getError()));
                return;
            }
            Session.getInstance().setTokens(tokenResponse);
            // persistTokens throws if any required value is blank, and that failure becomes
            // exceptional completion through the handler below.
            Session.getInstance().persistTokens();
            AccessManager.getInstance().refreshConnections();
            result.complete(null);
        }).exceptionally(throwable -> {
            result.completeExceptionally(throwable);
            return null;
        });


        // If user cancels the login, cancel the token fetching from AM and exit.
        result.whenComplete((r, throwable) -> {
            if (result.isCancelled()) {
                // Cancelling the token future in turn interrupts the LoginThread.
                tokenFuture.cancel(true);
            }
        });
        return result;
    }


    /**
     * Logs out the user from the Access Manager service.
     * This method removes the tokens from the session and notifies the Access Manager service.
     * If the user is not currently logged in, this method only logs an error.
     */
    @Override
    public void logUserOut() {
        final Session session = Session.getInstance();
        // The token-type value is used here as the refresh token. It matches the slot TokenStore
        // persists and reloads.
        if (session.isLoggedOut() || StringUtils.isBlank(session.getTokens().getTokenType())) {
            Logger.error("An attempt was made to logUserOut through the access manager in the absence of any tokens.");
            return;
        }

        final String refreshToken = session.getTokens().getTokenType();
        try {
            // Blocks the caller until logout finishes.
            final AuthOutcome outcome = (AuthOutcome) client.logout(refreshToken).get();
            if (outcome.hasError()) {
                Logger.error(outcome.getError());
                showLogoutError(outcome.getError());
            }
        } catch (Exception exception) {
            Logger.error(exception);
            showLogoutError(exception);

        } finally {
            // The session is cleared whether or not the server logout succeeded.
            Session.getInstance().clear();
        }
    }


    /**
     * Displays an error message to the user when logging out fails.
     *
     * @param exception The exception that occurred during logout.
     */
    private void showLogoutError(Throwable exception) {
        // Message boxes must be shown on the UI thread, and logout may run elsewhere.
        SwtUtils.runInUiThread(() -> {
            final String message = ExceptionMapper.toMessage(null, exception);
            MessageBox.show(AppWindow.getShell(), "An error occurred during logout", message,
                            MessageBox.builder()
                                      .withIcon(MessageIcon.ERROR)
                                      .withTitle("Logout"));
        });
    }


    /**
     * Refreshes the session tokens on each tick.
     *
     * @param timeLeftInSeconds not used.
     */
    @Override
    public void onTick(int timeLeftInSeconds) {
        refreshTokens();
    }

    /**
     * Refreshes tokens by sending a token refresh request to the Access Manager service.
     * If the request succeeds, the new token is stored locally. Otherwise, the session is cleared.
     */
    @Override
    public void refreshTokens() {
        final Session session = Session.getInstance();
        // The id-token slot is used here as the refresh token, which matches TokenStore's swapped
        // storage keys.
        if (session.isLoggedOut() || StringUtils.isBlank(session.getTokens().getIdToken())) {
            Logger.error("An attempt was made to initiate a token refresh through the access manager in the absence of any tokens.");
            return;
        }

        String refreshToken = session.getTokens().getIdToken();
        try {
            // Send the token refresh request to the Access Manager service and wait for the response
            final TokenResponse tokenResponse = (TokenResponse) client.refreshToken(refreshToken)
                                                                      .exceptionally(e -> new TokenResponse(((Throwable) e).getMessage()))
                                                                      .get();

            if (tokenResponse.hasError()) {
                Logger.error(tokenResponse.getError());
                // A failed refresh logs the user out locally.
                Session.getInstance().clear();
            } else {
                Session.getInstance().setTokens(tokenResponse);
                Session.getInstance().persistTokens();
            }
        } catch (Exception exception) {
            Logger.error(exception);
            Session.getInstance().clear();
        }
    }

    /**
     * Starts the token refresh process.
     * If the token refresh process has already started, this method does nothing.
     * The refresh interval is half of the token's expiry window, or one minute without tokens.
     */
    @Override
    public void startTokenRefresh() {
        // Uses half the expiry window, for example 180s for a one-hour token. Without tokens it
        // falls back to 60s.
        final Duration tokenExpiry = (Duration) Session.getInstance().getTokenExpiry()
                                                       .map(t -> ((TimeWindow) t).getHalfDuration())
                                                       .orElse(Duration.ofMinutes(1));
        // Only the first call starts a refresher. Later calls do not change the interval.
        if (refreshStarted.compareAndSet(false, true)) {
            new TokenRefresher(client, tokenExpiry);
        }

    }

}
