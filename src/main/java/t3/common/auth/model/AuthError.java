/*
 * Wraps an error code from the identity provider, keeping either a recognized DeviceAuthError or
 * the raw text as a custom message, never both.
 */
package t3.common.auth.model;

public class AuthError {
    private final DeviceAuthError errorType;
    private final String customMessage;

    private AuthError(DeviceAuthError errorType, String customMessage) {
        this.errorType = errorType;
        this.customMessage = customMessage;
    }

    public static AuthError parse(String value) {
        DeviceAuthError type = DeviceAuthError.fromValue(value);
        if (type != null) {
            return new AuthError(type, null);
        } else {
            return new AuthError(null, value);
        }
    }

    public boolean isStandard() {
        return errorType != null;
    }

    public DeviceAuthError getErrorType() {
        return errorType;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    @Override
    public String toString() {
        // For example, 'slow_down' prints SLOW_DOWN, 'invalid_grant' prints
        // CUSTOM_ERROR[invalid_grant], and a null code prints CUSTOM_ERROR[null].
        return isStandard() ? errorType.name() : "CUSTOM_ERROR[" + customMessage + "]";
    }
}
