/*
 * Success variant of OidcResult, holding an untyped value that callers cast to the type their call
 * returns.
 */
package t3.common.oidc;

public final class SuccessResult extends OidcResult {

    private final Object value;

    public SuccessResult(final Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }
}
