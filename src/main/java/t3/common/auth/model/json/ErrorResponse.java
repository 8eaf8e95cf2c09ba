/*
 * Jackson binding for an OAuth error body with error and error_description; other keys are
 * ignored.
 */
package t3.common.auth.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {

    @JsonProperty("error")
    private String error;

    @JsonProperty("error_description")
    private String errorDescription;

    public ErrorResponse() {
    }

    public String getError() {
        return error;
    }

    public Optional getErrorDescription() {
        // An absent description becomes an empty Optional; error itself is returned raw and may be
        // null.
        return Optional.ofNullable(errorDescription);
    }

}
