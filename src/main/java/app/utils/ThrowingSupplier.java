package app.utils;

/**
 * Unlike Supplier, get may throw any Throwable, checked ones included.
 */
@FunctionalInterface
public interface ThrowingSupplier {

    /**
     * Gets a result
     *
     * @return a result
     * @throws Throwable may throw a exception
     */
    Object get() throws Throwable;

}
