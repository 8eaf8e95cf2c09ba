/*
 * Mutable holder of a device-code grant's values, filled from a DeviceCodeResponse by
 * fromResponse. fromResponse copies each field as is except the poll interval.
 */
package t3.common.auth.model;

import java.time.Duration;

import t3.common.auth.model.json.DeviceCodeResponse;

public class DeviceCodeInfo {

    private String userCode;
    private String deviceCode;
    private String verificationUri;
    private int expiresIn;
    /**
     * Stored as a Duration rather than the raw number from the response.
     */
    private Duration pollInterval;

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

    public Duration getPollInterval() {
        return pollInterval;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setVerificationUri(String verificationUri) {
        this.verificationUri = verificationUri;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setPollInterval(Duration pollInterval) {
        this.pollInterval = pollInterval;
    }

    public static DeviceCodeInfo fromResponse(DeviceCodeResponse response) {
        DeviceCodeInfo info = new DeviceCodeInfo();
        info.setDeviceCode(response.getDeviceCode());
        // The interval is read as seconds: 5 becomes PT5S, and an interval missing from the JSON
        // stays 0 and becomes Duration.ZERO.
        info.setPollInterval(Duration.ofSeconds(response.getInterval()));
        // Copied unconverted, unlike the interval, so callers get the raw integer from the
        // response.
        info.setExpiresIn(response.getExpiresIn());
        info.setVerificationUri(response.getVerificationUri());
        info.setUserCode(response.getUserCode());
        return info;
    }
}
