package app.utils;

enum OverflowPolicy {
    /** throw exception */
    THROW,
    /**
     * Keeps the remainder instead of failing.
     */
    APPEND_REST,
}
