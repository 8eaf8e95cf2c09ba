/*
 * Holds one subscription or trial from a legacy key and derives its state from the end date and
 * the trial and deactivated flags. Only the edition and end date are required. A null revert
 * edition means a purchase is needed, and getUpgradeTarget then falls back to the edition itself.
 * hasEnded is worked out again on every call, so isTrial, isDeactivatedTrial and getStatus change
 * as the days pass without a new object. getStatus checks the end before deactivation, so an ended
 * trial reports expired even when the user had deactivated it.
 */
package t3.common.license.subscription;

import java.time.LocalDate;
import java.util.EnumSet;
import java.util.Objects;

import app.utils.DateFormatter;
import app.utils.Edition;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseType3;
import t3.common.license.LicenseVisitor;

/**
 * A subscription from a legacy licence key, most often a full-product trial granted by the
 * issuer. It ends on its end date; a trial can also be deactivated by the user (and reactivated
 * until it ends). Afterwards the program runs as the edition the subscription reverts to, or
 * needs a purchase when there is none.
 */
public class SubscriptionLicense implements LicenseType3 {

	private final String licenseId;
	private final String signature;
	private final Edition edition;
	private final Edition revertEdition;
	private final LocalDate endDate;
	private final boolean trial;
	private final int trialDays;
	private final boolean extended;
	private final boolean deactivated;

	/**
	 * @param revertEdition the edition after the subscription ends, or null when a licence must
	 *            be bought
	 * @param deactivated true when the user has deactivated the trial
	 */
	public SubscriptionLicense(String licenseId, String signature, Edition edition, Edition revertEdition,
			LocalDate endDate, boolean trial, int trialDays, boolean extended, boolean deactivated) {
		this.licenseId = licenseId;
		this.signature = signature;
		this.edition = Objects.requireNonNull(edition);
		this.revertEdition = revertEdition;
		this.endDate = Objects.requireNonNull(endDate);
		this.trial = trial;
		this.trialDays = trialDays;
		this.extended = extended;
		this.deactivated = deactivated;
	}

	public String getLicenseId() {
		return licenseId;
	}

	/**
	 * The issuer's signature of the key, which the licence server checks on activation.
	 */
	public String getSignature() {
		return signature;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	/**
	 * True once the end date has passed.
	 */
	public boolean hasEnded() {
		// Strictly before today, so the end date itself is still a running day.
		return endDate.isBefore(LocalDate.now());
	}

	/**
	 * True when this is a trial offer, running or not.
	 */
	public boolean isTrialSubscription() {
		return trial;
	}

	/**
	 * True for a trial the user deactivated and can still reactivate.
	 */
	public boolean isDeactivatedTrial() {
		// This and isTrial never hold together: both need a running trial, and they split on the
		// deactivated flag. Once the trial has ended, both are false.
		return trial && deactivated && !hasEnded();
	}

	/**
	 * True when the issuer extended the subscription beyond its first term.
	 */
	public boolean isExtended() {
		return extended;
	}

	/**
	 * The length of the trial in days.
	 */
	public int getTrialDays() {
		return trialDays;
	}

	@Override
	public boolean isTrial() {
		// Unlike isTrialSubscription, this turns false when the user deactivates the trial or its
		// end date passes.
		return trial && !deactivated && !hasEnded();
	}

	@Override
	public LocalDate getExpirationDate() {
		return endDate;
	}

	@Override
	public boolean needsPurchaseAfterTrial() {
		return revertEdition == null;
	}

	@Override
	public Edition getUpgradeTarget() {
		// A revert edition wins when there is one; with none, the subscription's own edition is
		// the target.
		return revertEdition != null ? revertEdition : edition;
	}

	@Override
	public boolean isCommercial() {
		// Reads only the flag, so any trial counts as non-commercial, even a deactivated or ended
		// one.
		return !trial;
	}

	@Override
	public String getName() {
		return trial ? "TRIAL" : "SUBSCRIPTION";
	}

	@Override
	public String getDisplayName() {
		// A trial's name leaves out the edition; a subscription's name includes it.
		return trial ? "Full Product Trial" : edition.displayString() + " subscription";
	}

	@Override
	public String getDisplayInfoString() {
		return String.format("%s\nLicense ID: %s\nEnd date: %s", getDisplayName(), licenseId,
				DateFormatter.formatDate(endDate));
	}

	@Override
	public <R> R accept(LicenseVisitor<R> visitor) {
		return visitor.visit(this);
	}

	@Override
	public EnumSet<Edition> getEditions() {
		return EnumSet.of(edition);
	}

	@Override
	public LicenseStatus getStatus() {
		if (hasEnded()) {
			return LicenseStatus.expired(getDisplayName() + " ended on " + DateFormatter.formatDate(endDate));
		}
		// A deactivated subscription that is not a trial falls through to valid, because this
		// check needs the trial flag.
		if (trial && deactivated) {
			return LicenseStatus.disabledByUser(getDisplayName() + " deactivated");
		}
		return LicenseStatus.valid(getDisplayName() + " until " + DateFormatter.formatDate(endDate));
	}

	/**
	 * sub-v1|softwareId|status|trial|licenseId|endDate|_
	 */
	@Override
	public String toCrashReportEditionFieldText() {
		// The fourth field is the raw trial flag rather than isTrial, so it stays true after the
		// trial ends or is deactivated.
		return String.format("sub-v1|%s|%s|%b|%s|%s|_", edition.getSoftwareId(), getStatus().getType(), trial, licenseId,
				DATE_FORMAT.format(endDate));
	}

	@Override
	public String toString() {
		return "{ id = " + licenseId + ", edition = " + edition + ", ends = " + endDate + (trial ? ", trial" : "") + " }";
	}
}
