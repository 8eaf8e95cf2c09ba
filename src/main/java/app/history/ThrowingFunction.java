/*
 * Adapts a function that may throw checked exceptions to java.util.function.Function, rethrowing
 * any Exception wrapped in a RuntimeException.
 */
package app.history;

import java.util.function.Function;

@FunctionalInterface
public interface ThrowingFunction {

    Object call(Object input) throws Exception;

    static Function toFunction(ThrowingFunction function) {
        return input -> {
            try {
                return function.call(input);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

}
