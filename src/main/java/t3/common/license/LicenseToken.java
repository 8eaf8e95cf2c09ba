/*
 * Wraps the certificate returned by the license server along with its chain certificates, and
 * reads every license property from the main certificate's custom parameters on each call. A
 * missing boolean parameter reads as false and any other missing value as null. Present values are
 * parsed: flags with Boolean.parseBoolean, instants with Instant.parse, the license date with
 * LocalDate.parse, and enums by constant name. toLicenseInfo gathers the descriptive fields into a
 * LicenseInfo, which toString prints.
 */
package t3.common.license;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Set;

import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;
import app.utils.Edition;

/**
 * <p>
 * A license token response from the license server
 */
public class LicenseToken {

    private final Certificate3T certificate;
    private final Set<Certificate3T> certificates;
    private final String readOnlyFeatureName = "FORCE_READ_ONLY_LOCK";

    /**
     * ImmutableSet.copyOf takes a snapshot, so later changes to the caller's set do not show here;
     * it throws NullPointerException for a null set or a null element.
     */
    public LicenseToken(Certificate3T certificate, Set<Certificate3T> certificates) {
        this.certificate = certificate;

        // immutable set ensures any writes to this set will throw.
        this.certificates = ImmutableSet.copyOf(certificates);
    }

    public Certificate3T getCertificate() {
        return certificate;
    }

    public Set<Certificate3T> getCertificates() {
        return certificates;
    }

    public boolean hasLicenseInfo() {
        // parseBoolean ignores case and treats any text other than "true" as false, so "TRUE"
        // counts but "yes" or "1" read as false.
        return certificate.getCustomParameterAsOptional(CertParameter.HAS_LICENSE)
          .map(Boolean::parseBoolean)
          .orElse(false);
    }

    public boolean isUsageGranted() {
        return certificate.getCustomParameterAsOptional(CertParameter.USAGE_GRANTED)
          .map(Boolean::parseBoolean)
          .orElse(false);
    }

    public String getUsageDeniedReason() {
        // Raw reason text, or null when the parameter is absent; AccountLicense compares it with
        // MACHINE_LIMIT_REACHED.
        return certificate.getCustomParameterAsOptional(CertParameter.USAGE_DENIED_REASON).orElse(null);
    }

    public String getLicenseId() {
        return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_ID).orElse(null);
    }

    public Edition getEdition() {
        // An edition name that is not one of Edition's constants makes valueOf throw
        // IllegalArgumentException instead of returning null.
        return certificate.getCustomParameterAsOptional(CertParameter.EDITION_V1).map(Edition::valueOf).orElse(null);
    }

    public boolean isNonCommercial() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_NON_COMMERCIAL)
          .map(Boolean::parseBoolean)
          .orElse(false);
    }

    public boolean isEducational() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_EDUCATIONAL)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isProject() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_PROJECT_LICENSE)
          .map(Boolean::parseBoolean)
          .orElse(false);
    }

    public boolean isProofOfConcept() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_PROOF_OF_CONCEPT)
          .map(Boolean::parseBoolean)
          .orElse(false);
    }

    public Instant getExpiresAt() {
        // Instant.parse needs ISO-8601 instant text and throws DateTimeParseException for anything
        // else; an absent parameter gives null.
        return certificate.getCustomParameterAsOptional(CertParameter.TOKEN_EXPIRES).map(Instant::parse).orElse(null);
    }

    public Instant getRefreshAfter() {
        return certificate.getCustomParameterAsOptional(CertParameter.REFRESH_AFTER).map(Instant::parse).orElse(null);
    }

    public Instant getWarnUserAfter() {
        return certificate.getCustomParameterAsOptional(CertParameter.WARN_USER_AFTER).map(Instant::parse).orElse(null);
    }

    public boolean isAutoRenewing() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_AUTO_RENEWING)
          .map(Boolean::parseBoolean)
          .orElse(false);
    }

    public boolean isContactDetailsNeeded() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_CONTACTDETAILS_NEEDED)
          .map(Boolean::parseBoolean)
          .orElse(false);
    }

    public LocalDate getLicenseExpires() {
        // The license end date is a calendar date with no time zone, separate from the token's own
        // expiry instant returned by getExpiresAt.
        return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_EXPIRES).map(LocalDate::parse).orElse(null);
    }

    public EmailVerificationStatus getEmailVerificationStatus() {
        return certificate.getCustomParameterAsOptional(CertParameter.EMAIL_ADDRESS_VERIFICATION_STATUS)
          .map(EmailVerificationStatus::valueOf)
          .orElse(null);
    }

    public boolean isTeamSharingEnabled() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_TEAM_SHARING_ENABLED)
          .map(Boolean::parseBoolean)
          .orElse(false);
    }

    public Integer getTotalMachineSlots() {
        // Integer.valueOf throws NumberFormatException on non-numeric text; absent counts return
        // null, and AccountLicense.isMachineLimitReached compares the values as they are.
        return certificate.getCustomParameterAsOptional(CertParameter.TOTAL_MACHINE_SLOTS).map(Integer::valueOf).orElse(null);
    }

    public Integer getTakenMachineSlots() {
        return certificate.getCustomParameterAsOptional(CertParameter.TAKEN_MACHINE_SLOTS).map(Integer::valueOf).orElse(null);
    }

    public boolean isReadOnlyLocked() {
        String features = certificate.getCustomParameterAsOptional(CertParameter.ENABLED_FEATURES).orElse(null);
        if (features != null) {
            // A plain substring test, so "X,FORCE_READ_ONLY_LOCK" counts, as does any longer
            // feature name that contains it.
            return features.contains(readOnlyFeatureName);
        }

        return false;
    }

    @Override
    public String toString() {
        return toLicenseInfo().toString();
    }

    public LicenseInfo toLicenseInfo() {
        // No holder is set, and every flag is set to true or false explicitly. As a result, the
        // LicenseInfo prints the holder as ? and its toMap carries all four flags.
        return new LicenseInfo()
          .setLicenseId(getLicenseId())
          .setEdition(getEdition())
          .setExpiresAt(getExpiresAt())
          .setProofOfConcept(isProofOfConcept())
          .setProject(isProject())
          .setNonCommercial(isNonCommercial())
          .setEducational(isEducational());
    }

    public String getFirstName() {
        // The first name gives null when absent, while the last name gives an empty string.
        return certificate.getCustomParameterAsOptional(CertParameter.FIRST_NAME).orElse(null);
    }

    public String getLastName() {
        return certificate.getCustomParameterAsOptional(CertParameter.LAST_NAME).orElse("");
    }
}
