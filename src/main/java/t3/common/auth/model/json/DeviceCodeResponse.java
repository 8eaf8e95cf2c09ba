/*
 * Jackson binding for a device authorization response. Unknown keys are skipped, and absent keys
 * leave strings null and integers 0.
 */
package t3.common.auth.model.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceCodeResponse {

    @JsonProperty("user_code")
    private String userCode;

    @JsonProperty("device_code")
    private String deviceCode;

    /**
     * The alias also accepts the key verification_url, so either spelling fills verificationUri.
     */
    @JsonProperty("verification_uri")
    @JsonAlias({"verification_url"})
    private String verificationUri;

    @JsonProperty("expires_in")
    private int expiresIn;

    /**
     * Raw number between polls, which DeviceCodeInfo turns into a Duration of that many seconds.
     */
    @JsonProperty("interval")
    private int interval;

    public DeviceCodeResponse() {
    }

    public String getUserCode() {
        return userCode;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getVerificationUri() {
        return verificationUri;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public int getInterval() {
        return interval;
    }
}
