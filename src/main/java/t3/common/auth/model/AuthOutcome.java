/*
 * Mutable pair of a parsed error and its description, built from an ErrorResponse by fromResponse.
 */
package t3.common.auth.model;

import t3.common.auth.model.json.ErrorResponse;

public class AuthOutcome {
    private String errorDescription;
    private AuthError error;

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setError(AuthError error) {
        this.error = error;
    }

    public AuthError getError() {
        return error;
    }

    public static AuthOutcome fromResponse(ErrorResponse response) {
        AuthOutcome outcome = new AuthOutcome();
        outcome.setError(AuthError.parse(response.getError()));
        // An absent error_description is replaced by a fixed placeholder text, so
        // getErrorDescription is never null for outcomes built here.
        outcome.setErrorDescription((String) response.getErrorDescription().orElse("Value was not provided by the IDP"));
        return outcome;
    }
}
