package t3.common.oidc;

import java.time.Duration;
import java.util.List;

/**
 * Accessors the authenticators read; the "2" suffixed getters are the ones they use for the
 * issuer, client id and scopes.
 */
public interface OidcCallbackContext {
    String getUsername();
    Duration getTimeout();
    int getVersion();
    String getRefreshToken();
    String getIssuer2();
    String getClientId2();
    List getRequestScopes2();
    boolean isDeviceFlow();

    boolean isRefreshable();

    boolean isNonceEnabled();

    String getIdToken();

    void setIdToken(String idToken);

    void setAccessToken(String accessToken);

    String getAccessToken();

    /**
     * Same as {@link #getIssuer2()}.
     */
    default String getIssuer() {
        return getIssuer2();
    }

    /**
     * Same as {@link #getClientId2()}.
     */
    default String getClientId() {
        return getClientId2();
    }

    /**
     * Same as {@link #getRequestScopes2()}.
     */
    default List getRequestScopes() {
        return getRequestScopes2();
    }

    /**
     * Keeps a refresh token for a later renewal; contexts that get theirs elsewhere ignore it.
     */
    default void setRefreshToken(String refreshToken) {
    }
}
