package app.utils;

/**
 * Various options to control output format
 */
public enum DumpOption {
    /**
     * Plain default with no special formatting.
     */
    NONE,
    /** full pathname instead of just the field name */
    FIELD_WITH_FULL_PATHNAME,
    FIELD_VALUE_ONLY,
    CUT_OFF_BINARY_BLOBS,
    CUT_OFF_BINARY_BLOBS_OBJECTS_ARRAYS,
    SORT_CLAUSE
}
