/*
 * Runs a lambda that may throw, wrapping every Exception, unchecked ones included, in a new
 * RuntimeException with the original as its cause.
 */
package t3.common.oidc;

@FunctionalInterface
public interface UnsafeCallable {
    Object runUnsafe() throws Exception;

    static Object runUnchecked(UnsafeCallable o) {
        try {
            return o.runUnsafe();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
