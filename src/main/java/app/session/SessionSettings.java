/*
 * Implements the OIDC callback context, keeping an issuer, a client id and the access and refresh
 * tokens in memory. getIssuer2 and getIssuer return the same field, as do getClientId2 and
 * getClientId, and both scope getters return an empty list. The ID token setter discards its
 * argument, and the username and ID token read as empty strings. The nonce is enabled, the timeout
 * and version are zero, and device flow and refreshable are both false.
 */
package app.session;

import java.time.Duration;
import java.util.List;

import t3.common.oidc.OidcCallbackContext;

public class SessionSettings implements OidcCallbackContext {
    /**
     * The client id reported by both client id getters until setClientName replaces it.
     */
    private String clientName = "YOUR_CLIENT_ID";
    private String issuer;
    private String accessToken;
    /**
     * Written through the callback context and read back only by getRefreshToken.
     */
    private String refreshToken;

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Same as {@link #setIssuer(String)}: the realm URL is the issuer.
     */
    public void setRealmUrl(String realmUrl) {
        // Both names write the same field, so whichever setter is called last wins.
        setIssuer(realmUrl);
    }

    @Override
    public String getIssuer2() {
        return issuer;
    }

    @Override
    public String getClientId2() {
        return clientName;
    }

    @Override
    public List getRequestScopes2() {
        return List.of();
    }

    /**
     * The ID token is not kept (see the class comment).
     */
    @Override
    public void setIdToken(String idToken) {
    }

    @Override
    public String getUsername() {
        return "";
    }

    @Override
    public boolean isNonceEnabled() {
        return true;
    }

    @Override
    public String getIdToken() {
        return "";
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public Duration getTimeout() {
        return Duration.ZERO;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public List getRequestScopes() {
        return List.of();
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String getIssuer() {
        return issuer;
    }

    @Override
    public String getClientId() {
        return clientName;
    }

    @Override
    public boolean isDeviceFlow() {
        return false;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

}
