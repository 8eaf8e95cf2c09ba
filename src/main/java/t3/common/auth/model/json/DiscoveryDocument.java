/*
 * Jackson binding for an OpenID Connect discovery document. It reads the authorization, token,
 * device authorization and end-session endpoints plus the supported scopes and claims; other keys
 * are ignored.
 */
package t3.common.auth.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoveryDocument {

    @JsonProperty("authorization_endpoint")
    private String authorizationEndpoint;

    @JsonProperty("token_endpoint")
    private String tokenEndpoint;
    @JsonProperty("device_authorization_endpoint")
    private String deviceAuthorizationEndpoint;
    @JsonProperty("end_session_endpoint")
    private String endSessionEndpoint;

    @JsonProperty("scopes_supported")
    private String[] scopesSupported;

    @JsonProperty("claims_supported")
    private String[] claimsSupported;

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String[] getScopesSupported() {
        return scopesSupported;
    }

    public String getDeviceAuthorizationEndpoint() {
        return deviceAuthorizationEndpoint;
    }

    public String[] getClaimsSupported() {
        return claimsSupported;
    }

    public String getEndSessionEndpoint() {
        return endSessionEndpoint;
    }

}
