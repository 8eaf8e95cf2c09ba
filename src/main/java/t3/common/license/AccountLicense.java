/*
 * Adapts a license token to the License interface, mostly by passing each query straight to the
 * token's certificate-backed getters. The constructor rejects tokens without license info, so
 * every instance describes an actual license. getStatus runs a fixed sequence of checks and
 * returns the first one that fails. The display text and crash-report text are built from that
 * status and from the edition, ID and expiry date read from the token.
 */
package t3.common.license;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseType3;
import t3.common.license.LicenseVisitor;
import app.utils.DateFormatter;
import app.utils.Edition;

public class AccountLicense implements LicenseType3, License {

	private final LicenseToken token;

	public AccountLicense(LicenseToken token) {
		// LicenseManager.getLicense checks hasLicenseInfo first, and also catches this exception
		// and falls back to NO_LICENSE.
		if (!token.hasLicenseInfo()) {
			throw new IllegalArgumentException("This token does not contain license info");
		}

		this.token = token;
	}

	@Override
	public boolean isAccountBased() {
		return true;
	}

	@Override
	public boolean isCommercial() {
		return !isNonCommercial();
	}

	@Override
	public boolean isNonCommercial() {
		return token.isNonCommercial();
	}

	public boolean isEducational() {
		return token.isEducational();
	}

	@Override
	public boolean isProofOfConcept() {
		return token.isProofOfConcept();
	}

	@Override
	public boolean isProject() {
		return token.isProject();
	}

	@Override
	public String getName() {
		return "ACCOUNT_BASED";
	}

	@Override
	public String getDisplayName() {

		return "Nimbus Workbench " + this.getPrimaryEdition().displayString() + " - Nimbus Account license";
	}

	@Override
	public String getDisplayInfoString() {
		final DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);

		String licenseTypeName;
		// A missing edition shows as "(no seat)". Otherwise the non-commercial suffix takes
		// precedence over the educational one, so a token flagged as both shows only
		// "(Non-commercial)".
		if (this.getEdition() == null) {
			licenseTypeName = "(no seat)";
		} else {
			licenseTypeName = this.getEdition().displayString();
			if (isNonCommercial()) {
				licenseTypeName = licenseTypeName
						+ " (Non-commercial)";
			} else if(isEducational()){
				licenseTypeName = licenseTypeName
						+ " (Educational)";
			}
		}

		return String.format("%s\nLicense ID: %s\nLicensed edition: %s\nExpiration date: %s",
				this.getDisplayName(), this.getLicenseId(),
				licenseTypeName, dtf.format(getExpirationDate()));
	}

	@Override
	public Object accept(LicenseVisitor visitor) {
		return visitor.visit(this);
	}

	/**
	 * Returns a one-element set when the token names an edition and an empty set otherwise, so the
	 * set never holds more than one edition.
	 */
	@Override
	public EnumSet getEditions() {
		if (token.getEdition() != null) {
			return EnumSet.of(token.getEdition());
		}

		return EnumSet.noneOf(Edition.class);
	}

	@Override
	public LicenseStatus getStatus() {
		// Checks run in this order and the first match wins: past license date without
		// auto-renewal, non-commercial, expired token, machine limit, missing edition, denied
		// usage. For example, a license that ended yesterday but auto-renews skips the expiry
		// result and goes on to the later checks.
		LocalDate expiresAt = token.getLicenseExpires();
		if (expiresAt.isBefore(LocalDate.now()) && !token.isAutoRenewing()) {
			return LicenseStatus.expired("License expired on " + DateFormatter.formatDate(expiresAt));
		}

		if (token.isNonCommercial()) {
			Logger.warn("Non-expired non-commercial license detected.");
			return LicenseStatus.usageDenied();
		}

		if (token.getExpiresAt().isBefore(Instant.now())) {
			return LicenseStatus.tokenExpired();
		}

		// Only the exact reason text MACHINE_LIMIT_REACHED maps to this status; any other denial
		// reason falls through to the usage-granted check below.
		if ("MACHINE_LIMIT_REACHED".equals(token.getUsageDeniedReason())) {
			return LicenseStatus.machineLimitReached();
		}

		if (token.getEdition() == null) {
			return LicenseStatus.noEdition();
		}
		if (!token.isUsageGranted()) {
			return LicenseStatus.usageDenied();
		}

		return LicenseStatus.valid("License " + token.getLicenseId());
	}

	public Edition getEdition() {
		return token.getEdition();
	}

	public String getFirstName() {
		return token.getFirstName();
	}

	public String getLastName() {
		return token.getLastName();
	}

	public String getLicenseId() {
		return token.getLicenseId();
	}

	@Override
	public boolean isReadOnlyLocked() {
		return token.isReadOnlyLocked();
	}

	@Override
	public LocalDate getExpirationDate() {
		return token.getLicenseExpires();
	}

	@Override
	public boolean isAutoRenewing() {
		return token.isAutoRenewing();
	}

	@Override
	public boolean hasEdition() {
		return true;
	}

	private String getSoftwareIdString() {
		return Integer.toString(this.getPrimaryEdition().getSoftwareId());
	}

	private String formatExpiryDate() {
		return DATE_FORMAT.format(getExpirationDate());
	}



	public boolean isMachineLimitReached() {
		// Compares the boxed counts with Objects.equals. For example, 3 total and 3 taken gives
		// true, 3 total and 2 taken gives false, and both counts absent (null) also gives true.
		return Objects.equals(token.getTotalMachineSlots(), token.getTakenMachineSlots());
	}

	/*
		Format is:

		acc-v1|<softwareId>|<FORMATTED_STATUS>|<HAS_EDITION>|<LICENSE_ID>|<EXPIRY_DATE>|_

	 */
	@Override
	public String toCrashReportEditionFieldText() {
		return buildCrashReportField();
	}

	private String buildCrashReportField() {

		// Fields are joined by | and closed by a literal _. Because getStatus is evaluated on
		// every call, the status segment reflects the token at the moment the report is built, and
		// %b prints hasEdition, which is always true here.
		return String.format("acc-v1|%s|%s|%b|%s|%s|_",
				getSoftwareIdString(),					// software id
				getStatus().getType().toString(),		// formatted status
				hasEdition(),							//HAS_EDITION
				getLicenseId(),							//LICENSE_ID
				formatExpiryDate());					//EXPIRY_DATE
	}
}
