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
}
