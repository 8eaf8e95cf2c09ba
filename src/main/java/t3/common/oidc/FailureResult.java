/*
 * Failure variant of OidcResult, holding an untyped payload whose type depends on the call that
 * produced it.
 */
package t3.common.oidc;

public final class FailureResult extends OidcResult {

    private final Object payload;

    public FailureResult(final Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
