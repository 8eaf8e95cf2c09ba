/*
 * Jackson binding for a token endpoint reply. Unknown keys are skipped, so only the three tokens
 * and two lifetimes are read.
 */
package t3.common.auth.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {

    @JsonProperty("id_token")
    private String idToken;
    @JsonProperty("refresh_token")
    private String refreshToken;
    @JsonProperty("access_token")
    private String accessToken;
    /**
     * Primitive int: a lifetime absent from the reply reads as 0, so 0 cannot be told apart from a
     * missing value.
     */
    @JsonProperty("expires_in")
    private int expiresIn;
    @JsonProperty("ext_expires_in")
    private int extExpiresIn;

    public TokenResponse() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }
    public int getExtExpiresIn() {
        return extExpiresIn;
    }
}
