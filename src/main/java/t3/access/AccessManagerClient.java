package t3.access;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.session.AccessManagerEndpoints;
import app.session.LoginThread;
import app.session.OAuthRedirectConfig;
import app.session.SessionSettings;
import t3.common.http.ClientConfig;
import t3.common.http.HttpClient;
import t3.common.http.HttpResponse;
import t3.common.oidc.AuthOutcome;
import t3.common.oidc.OidcAuthenticator;
import t3.common.oidc.OidcHttpClient;
import t3.common.oidc.TokenResponse;
import t3.utils.concurrent.TaskExecutors;

/**
 * Reads the endpoints singleton when it is constructed. If no valid endpoint was loaded
 * beforehand, every URI getter fails.
 */
public class AccessManagerClient {

    private final AccessManagerEndpoints endpoints;
    private final ClientConfig settingsStore;
    private final OidcHttpClient connector;

    /**
     * Initializes an instance of AccessManagerClient.
     * This class is used to interact with the Access Manager service.
     */
    public AccessManagerClient() {
        this.settingsStore = ClientConfig.create();
        this.connector = new OidcHttpClient();
        this.endpoints = AccessManagerEndpoints.getInstance();
        // The boolean result is ignored. On an invalid endpoint baseUri stays null, and later
        // resolvePath calls throw NullPointerException.
        this.endpoints.resolveBaseUri();
    }

    public boolean isHealthy() {
        try {
            // Only an exact 200 counts as healthy. Any exception, including a missing base URI, is
            // reported as unhealthy.
            final int statusCode = createClient().get(endpoints.getHealthCheckUri()).send().getStatusCode();
            return statusCode == 200;
        } catch (Exception exception) {
            Logger.error(exception);
            return false;
        }

    }


    /**
     * Authorizes the user with the Access Manager service.
     * <p>
     * The login flow runs on a background thread and is interrupted if the returned future is cancelled.
     *
     * @return A CompletableFuture that resolves to a TokenResponse with the tokens or the error.
     */
    public CompletableFuture login() {
        final CompletableFuture result = new CompletableFuture<>();
        try {
            final SessionSettings request = new SessionSettings();
            request.setRealmUrl(endpoints.getRealmUrl());

            final OAuthRedirectConfig callbackConfig = OAuthRedirectConfig.getInstance();
            // Passes the request's refreshable state to the redirect config's authenticated flag
            // before the flow starts.
            callbackConfig.setAuthenticated(request.isRefreshable());

            final LoginThread thread = new LoginThread(result, request, callbackConfig, connector);
            // Cancelling the returned future interrupts the login thread. Normal completion leaves
            // the thread alone.
            result.whenComplete((r, exception) -> {
                if (result.isCancelled()) {
                    thread.interrupt();
                }
            });
            thread.start();
        } catch (Exception exception) {
            Logger.error(exception);
            // Setup failures complete the future exceptionally. Flow failures are completed
            // normally with an error TokenResponse.
            result.completeExceptionally(exception);
        }
        return result;
    }

    /**
     * Refreshes the access token using the refresh token.
     *
     * @param refreshToken The refresh token to use for refreshing the access token.
     * @return A CompletableFuture that resolves to a TokenResponse object containing the new access token,
     * refresh token, and id token.
     */
    public CompletableFuture refreshToken(final String refreshToken) {
        final SessionSettings request = new SessionSettings();
        request.setRealmUrl(endpoints.getRealmUrl());
        return CompletableFuture.supplyAsync(() -> {
                    final OidcAuthenticator client = new OidcAuthenticator();
                    return client.refreshAccessToken(refreshToken, request);
                }, TaskExecutors.EXECUTOR
        ).thenApply(tokenResult -> {
                    if (tokenResult.hasError()) {
                        return new TokenResponse(tokenResult.getError());
                    }
                    return new TokenResponse(tokenResult.getIdToken(), tokenResult.getAccessToken(), tokenResult.getRefreshToken(), tokenResult.getExpiresIn());

                }
        ).exceptionally(e -> new TokenResponse(e.getMessage()));
    }


    /**
     * Logs the user out from the Access Manager service.
     *
     * @param accessToken The access token to use for logging out.
     * @return A CompletableFuture that represents the asynchronous operation of logging out the user.
     * The future contains an AuthOutcome object that indicates if the logout was successful.
     */
    public CompletableFuture logout(final String accessToken) {
        final SessionSettings request = new SessionSettings();
        request.setRealmUrl(endpoints.getRealmUrl());
        request.setAccessToken(accessToken);
        return CompletableFuture.supplyAsync(
                () -> {
                    final OidcAuthenticator client = new OidcAuthenticator();
                    return client.logout(request);
                }, TaskExecutors.EXECUTOR
        ).exceptionally(e -> new AuthOutcome(e));
    }


    /**
     * Fetches the list of projects from the Access Manager service.
     *
     * @return A list of projects, null if the service did not answer with status 200,
     * or an empty list if an error occurred.
     */
    public List fetchProjects() {
        final Session session = Session.getInstance();

        // Throws instead of returning an empty list when there is no usable token.
        if (session.isLoggedOut()) {
            throw new RuntimeException("Not authenticated");
        }

        final String accessToken = session.getTokens().getAccessToken();
        try {
            final HttpResponse response = createClient().get(endpoints.getProjectsUri())
                                                        .bearerToken(accessToken)
                                                        .send();

            if (response.getStatusCode() != 200) {
                // Returns null on a non-200 status. That is separate from the empty list returned
                // on an exception.
                return null;
            }

            final ObjectMapper objectMapper = new ObjectMapper();
            // The type reference keeps the generic List<Workspace> type so Jackson can bind the
            // JSON array.
            return objectMapper.readValue(response.getBody(), new ProjectListTypeReference(this));
        } catch (Exception exception) {
            Logger.error(exception);
        }
        return new ArrayList<>();
    }


    /**
     * Fetches the connection URI from the Access Manager service.
     *
     * @param connectionId The ID of the connection to fetch the URI for.
     * @param projectId    The ID of the project to fetch the URI for.
     * @return A string representing the URI of the connection, or null if the request was not successful.
     */
    public String fetchConnectionUri(final String connectionId, final String projectId) {
        final Session session = Session.getInstance();

        if (session.isLoggedOut()) {
            throw new RuntimeException("Not authenticated");
        }

        final String accessToken = session.getTokens().getAccessToken();
        try {
            final HttpResponse response = createClient()
                    .get(endpoints.getConnectionUri(connectionId, projectId))
                    .bearerToken(accessToken)
                    .send();

            // Any non-200 status yields null, as does a body without connectionUri.
            if (response.getStatusCode() != 200) {
                return null;
            }

            final JsonObject object = response.getJson();
            return object.has("connectionUri") ? object.get("connectionUri").getAsString() : null;
        } catch (IOException exception) {
            Logger.error(exception);
            return null;
        }
    }

    private HttpClient createClient() {
        return HttpClient.create(settingsStore);
    }
}
