/*
 * Device-flow error codes recognized by exact string match; fromValue returns null for any other
 * value, including null or a different letter case.
 */
package t3.common.auth.model;

public enum DeviceAuthError {
    AUTHORIZATION_PENDING("authorization_pending"),
    SLOW_DOWN("slow_down");

    private final String jsonValue;

    DeviceAuthError(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public static DeviceAuthError fromValue(String value) {
        for (DeviceAuthError error : values()) {
            if (error.jsonValue.equals(value)) {
                return error;
            }
        }
        return null;
    }

}
