/*
 * Base of the two result kinds, SuccessResult and FailureResult; the package-private constructor
 * keeps subclasses within this package.
 */
package t3.common.oidc;

public abstract class OidcResult {
    OidcResult() {}

    public boolean isSuccess() {
        return this instanceof SuccessResult;
    }

    public boolean isFailure() {
        return this instanceof FailureResult;
    }

    /**
     * Casts without checking, so calling the wrong getter throws ClassCastException; test
     * isSuccess or isFailure first.
     */
    public Object getFailure() {
        return ((FailureResult) this).getPayload();
    }

    public Object getSuccess() {
        return ((SuccessResult) this).getValue();
    }
}
