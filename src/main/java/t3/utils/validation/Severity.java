package t3.utils.validation;

/**
 * The severity of a {@link ValidationMessage}.
 */
public enum Severity {
    /**
     * Order is not used for comparison anywhere in this package.
     */
    WARNING,
    ERROR
}
