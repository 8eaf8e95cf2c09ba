/*
 * Mutable holder of the values needed to exchange an authorization code for tokens, filled through
 * setters and read by OidcHttpClient.exchangeAuthCode, which sends clientId, code, redirectUri and
 * codeVerifier as parameters to tokenEndpoint.
 */
package t3.common.oidc;

public class AuthCodeRequest {
    private String clientId;
    private String redirectUri;
    private String code;
    /**
     * Sent as code_verifier; under PKCE it must be the verifier whose challenge went into the
     * authorization request.
     */
    private String codeVerifier;
    private String tokenEndpoint;
    /**
     * Not read by exchangeAuthCode; only the other five fields reach the token request.
     */
    private String state;
    public String getClientId() {
        return clientId;
    }
    public String getRedirectUri() {
        return redirectUri;
    }
    public String getCode() {
        return code;
    }
    public String getCodeVerifier() {
        return codeVerifier;
    }
    public String getTokenEndpoint() {
        return tokenEndpoint;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public void setTokenEndpoint(String tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }
    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
