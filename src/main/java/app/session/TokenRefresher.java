/*
 * Keeps the session's access token fresh by polling on one daemon thread at a fixed delay, with
 * the first poll starting at construction. A poll does nothing unless the session is logged in,
 * reports its token as expired and holds a non-blank refresh token. When all three hold, it asks
 * the access manager client for new tokens and, on success, stores them in both the session and
 * the token store. A shutdown hook saves the current tokens and then stops the scheduler.
 */
package app.session;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.access.AccessManagerClient;
import t3.access.Session;
import t3.common.oidc.TokenResponse;
import app.utils.FeatureFlags2;

class TokenRefresher {
    private final AccessManagerClient tokenClient;
    private final ScheduledExecutorService scheduler;

    TokenRefresher(AccessManagerClient tokenClient, Duration duration) {
        this.tokenClient = tokenClient;
        // A daemon thread, so the pending schedule does not keep the JVM alive on exit.
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            thread.setName("Acme::" + TokenRefresher.class.getSimpleName());
            return thread;
        });

        // The delay counts from the end of each run, so a refresh that waits up to a minute pushes
        // the next poll back instead of overlapping it.
        scheduler.scheduleWithFixedDelay(
                this::refreshAccessToken,
                0,
                duration.toMillis(),
                TimeUnit.MILLISECONDS
        );

        FeatureFlags2.addShutdownHook(() -> {
            saveTokensOnShutdown();

            scheduler.shutdown();
        });
    }

    private void refreshAccessToken() {
        try {
            Session session = Session.getInstance();

            if (session.isLoggedOut()) {
                return;
            }

            // An unknown expiry state counts as not expired, so no refresh is tried.
            if (!session.isTokenExpired().orElse(false)) {
                return;
            }

            String refreshToken = session.getTokens().getRefreshToken();
            if (StringUtils.isBlank(refreshToken)) {
                return;
            }

            CompletableFuture<TokenResponse> future = tokenClient.refreshToken(refreshToken);
            // Failures and the one-minute timeout both become a TokenResponse carrying an error
            // message, so get returns a response instead of throwing in those cases.
            TokenResponse resp = future
                    .exceptionally(e -> new TokenResponse(e.getMessage()))
                    .completeOnTimeout(new TokenResponse("Failed to refresh access token: operation timed out after 1 minute"), 1, TimeUnit.MINUTES)
                    .get();
            if (resp.hasError()) {
                Logger.error(resp.getError());
            } else {
                Session.getInstance().setTokens(resp);
                TokenStore.getInstance().saveTokens(resp);
            }
        } catch (Exception e) {
            // With scheduleWithFixedDelay, an exception escaping the task cancels all later runs,
            // so catching here keeps polling alive.
            Logger.error(e);
        }
    }

    private void saveTokensOnShutdown() {
        try {
            Session session = Session.getInstance();
            if (!session.isLoggedOut()) {
                TokenResponse tokens = session.getTokens();
                TokenStore.getInstance().saveTokens(tokens);
                Logger.error("Tokens saved on shutdown");
            }
        } catch (Exception e) {
            Logger.error("Failed to save tokens on shutdown: " + e);
        }
    }
}
