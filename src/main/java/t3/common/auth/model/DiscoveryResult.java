/*
 * Holds either a failure, set through the Throwable constructor, or the endpoints and supported
 * scopes and claims of a discovery document, set one by one after the no-argument constructor.
 * Fields never set stay null.
 */
package t3.common.auth.model;

public class DiscoveryResult {
    private Throwable exception;
    private String authorizationEndpoint;
    private String deviceAuthorizationEndpoint;
    private String tokenEndpoint;
    private String endSessionEndpoint;
    private String[] scopesSupported;
    private String[] claimsSupported;

    /**
     * Success form: the setters copy values in afterwards, and getException stays null.
     */
    public DiscoveryResult() {
    }

    /**
     * Failure form: every endpoint and array stays null, and only getException returns a value.
     */
    public DiscoveryResult(Throwable exception) {
        this.exception = exception;
    }

    public void setAuthorizationEndpoint(String authorizationEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
    }

    public void setDeviceAuthorizationEndpoint(String deviceAuthorizationEndpoint) {
        this.deviceAuthorizationEndpoint = deviceAuthorizationEndpoint;
    }

    public void setTokenEndpoint(String tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }

    public void setScopesSupported(String[] scopesSupported) {
        this.scopesSupported = scopesSupported;
    }

    public String getDeviceAuthorizationEndpoint() {
        return deviceAuthorizationEndpoint;
    }

    public Throwable getException() {
        return exception;
    }

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String[] getScopesSupported() {
        return scopesSupported;
    }

    public String[] getClaimsSupported() {
        return claimsSupported;
    }

    public void setClaimsSupported(String[] claimsSupported) {
        this.claimsSupported = claimsSupported;
    }

    public void setEndSessionEndpoint(String endSessionEndpoint) {
        this.endSessionEndpoint = endSessionEndpoint;
    }

    public String getEndSessionEndpoint() {
        return endSessionEndpoint;
    }

    public boolean supportsClaim(String claim) {
        // Linear, case-sensitive exact-match search; returns false when no entry equals claim.
        for (String c : claimsSupported) {
            if (c.equals(claim)) return true;
        }
        return false;
    }
}
