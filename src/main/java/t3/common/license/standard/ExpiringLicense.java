/*
 * Holds the fields of one legacy licence key and answers the LicenseType3 questions from them. The
 * constructor rejects a null edition, end date or release date, so every later method can use them
 * without checks. getStatus ranks its checks: an unsupported key wins over an expired one, which
 * wins over a perpetual licence whose free updates ended before this version was released. The
 * crash report line reuses that status. The one end date has two meanings, chosen by hasExpiry,
 * and the display text and toString label it to match.
 */
package t3.common.license.standard;

import java.time.LocalDate;
import java.util.EnumSet;
import java.util.Objects;

import app.utils.DateFormatter;
import app.utils.Edition;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseType3;
import t3.common.license.LicenseVisitor;

/**
 * A licence from a legacy licence key. It either ends on its date, or is perpetual and covers
 * the versions released until the end of its free-updates period.
 */
public class ExpiringLicense implements LicenseType3 {

	private final String licenseId;
	private final String holder;
	private final String signature;
	private final Edition edition;
	private final LocalDate expiryDate;
	/**
	 * Chooses the meaning of expiryDate: true makes it the end of the licence, false makes it the
	 * end of free updates.
	 */
	private final boolean hasExpiry;
	private final boolean shortTerm;
	private final boolean nonCommercial;
	private final boolean supported;
	private final LocalDate releaseDate;

	/**
	 * @param expiryDate the end of the licence, or for a perpetual licence the end of its free
	 *            updates
	 * @param hasExpiry false for a perpetual licence
	 * @param supported false for a kind of key this version no longer accepts
	 * @param releaseDate the release date of the running version, checked against the updates
	 *            period of a perpetual licence
	 */
	public ExpiringLicense(String licenseId, String holder, String signature, Edition edition, LocalDate expiryDate,
			boolean hasExpiry, boolean shortTerm, boolean nonCommercial, boolean supported, LocalDate releaseDate) {
		this.licenseId = licenseId;
		this.holder = holder;
		this.signature = signature;
		this.edition = Objects.requireNonNull(edition);
		this.expiryDate = Objects.requireNonNull(expiryDate);
		this.hasExpiry = hasExpiry;
		this.shortTerm = shortTerm;
		this.nonCommercial = nonCommercial;
		this.supported = supported;
		this.releaseDate = Objects.requireNonNull(releaseDate);
	}

	public String getLicenseId() {
		return licenseId;
	}

	public String getHolder() {
		return holder;
	}

	/**
	 * The issuer's signature of the key, which the licence server checks on activation.
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * True when the licence ends on its date; false for a perpetual licence.
	 */
	public boolean hasExpiry() {
		return hasExpiry;
	}

	/**
	 * True once the end date of a licence that ends has passed.
	 */
	public boolean isExpired() {
		// Strictly before today, so a licence whose date is today still counts as running all day.
		// A perpetual licence never expires here, whatever its date.
		return hasExpiry && expiryDate.isBefore(LocalDate.now());
	}

	@Override
	public LocalDate getExpirationDate() {
		return expiryDate;
	}

	@Override
	public boolean isPerpetual() {
		return !hasExpiry;
	}

	@Override
	public boolean isShortTerm() {
		return shortTerm;
	}

	@Override
	public boolean isCommercial() {
		return !nonCommercial;
	}

	@Override
	public boolean isNonCommercial() {
		return nonCommercial;
	}

	@Override
	public String getName() {
		return "STANDARD";
	}

	@Override
	public String getDisplayName() {
		return edition.displayString() + " license";
	}

	@Override
	public String getDisplayInfoString() {
		// A null holder prints as an empty value rather than the word null.
		return String.format("%s\nLicense ID: %s\nLicensed to: %s\n%s %s", getDisplayName(), licenseId,
				holder == null ? "" : holder, hasExpiry ? "Expiration date:" : "Free updates until:",
				DateFormatter.formatDate(expiryDate));
	}

	@Override
	public <R> R accept(LicenseVisitor<R> visitor) {
		return visitor.visit(this);
	}

	@Override
	public EnumSet<Edition> getEditions() {
		// EnumSet.of builds a new set on each call, so a caller may change it without touching
		// this licence.
		return EnumSet.of(edition);
	}

	@Override
	public LicenseStatus getStatus() {
		if (!supported) {
			return LicenseStatus.unsupported("This type of license is no longer supported");
		}
		if (isExpired()) {
			return LicenseStatus.expired("License expired on " + DateFormatter.formatDate(expiryDate));
		}
		// Only perpetual licences reach this check, since expiring ones skip it through hasExpiry.
		// isAfter is strict: a version released on the last day of free updates is accepted, and
		// one released a day later is refused.
		if (!hasExpiry && releaseDate.isAfter(expiryDate)) {
			return LicenseStatus.invalid("This version was released after the free updates period ended on "
					+ DateFormatter.formatDate(expiryDate));
		}
		return LicenseStatus.valid("License " + licenseId);
	}

	/**
	 * std-v1|softwareId|status|perpetual|licenseId|date|_
	 */
	@Override
	public String toCrashReportEditionFieldText() {
		// Calls getStatus, so the status field depends on today's date and on the supported flag.
		// %b writes true or false for the perpetual field.
		return String.format("std-v1|%s|%s|%b|%s|%s|_", edition.getSoftwareId(), getStatus().getType(), isPerpetual(),
				licenseId, DATE_FORMAT.format(expiryDate));
	}

	@Override
	public String toString() {
		return "{ id = " + licenseId + ", edition = " + edition + ", " + (hasExpiry ? "expires" : "updates until") + " = "
				+ expiryDate + " }";
	}
}
