/*
 * Email verification states, which LicenseToken parses by constant name from a certificate
 * parameter.
 */
package t3.common.license;

public enum EmailVerificationStatus {
    VERIFIED, NEVER_VERIFIED, NEEDS_REVERIFICATION
}
