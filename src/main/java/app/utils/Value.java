package app.utils;

/**
 * Marks an immutable value type: instances are compared by their content and can be shared
 * between threads.
 */
public interface Value {
}
