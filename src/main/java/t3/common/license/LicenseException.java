package t3.common.license;

/**
 * Indicates that an error relating to licensing has occurred
 */
public class LicenseException extends RuntimeException {

    /**
     * Create a LicenseException with a message
     * @param msg the message
     */
    public LicenseException(String msg) {
        // Unchecked, so licensing failures need not be declared by callers.
        super(msg);
    }

    /**
     * Create a LicenseException with a causing Throwable
     * @param throwable the causing Throwable
     */
    public LicenseException(Throwable throwable) {
        // Wraps another failure; the message comes from the cause.
        super(throwable);
    }
}
