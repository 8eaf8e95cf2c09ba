/*
 * The common interface of every licence kind. Implementations supply the name, display texts,
 * editions, status and visitor dispatch, and the default methods derive the rest (primary edition,
 * edition tests, activity) from those. Most flags default to false, so a kind answers true only
 * where it overrides them. Status and activity are recomputed on every call, not cached.
 */
package t3.common.license;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;

import app.utils.Edition;

/**
 * A licence of any kind (account token, access-manager session, legacy key, trial subscription,
 * or none). Its status is computed when asked, against the current time, so an expiry is seen as
 * soon as it passes.
 */
public interface License {

	/** Date format of licence fields in crash reports, e.g. "2024-03-05". */
	DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ISO_LOCAL_DATE;

	/** No licence is installed. */
	License NO_LICENSE = new LicenseType();

	/** No access-manager user is signed in. */
	License EMPTY = new LicenseType2();

	String getName();

	String getDisplayName();

	String getDisplayInfoString();

	<R> R accept(LicenseVisitor<R> visitor);

	/**
	 * The editions this licence grants while its status is active.
	 */
	EnumSet<Edition> getEditions();

	String toCrashReportEditionFieldText();

	LicenseStatus getStatus();

	/**
	 * True for the "no licence" kinds, which grant nothing.
	 */
	default boolean isNone() {
		return false;
	}

	default boolean isManaged() {
		return false;
	}

	default boolean isAccountBased() {
		return false;
	}

	default boolean isCommercial() {
		return false;
	}

	default boolean isNonCommercial() {
		return false;
	}

	default boolean isProofOfConcept() {
		return false;
	}

	default boolean isProject() {
		return false;
	}

	default boolean isReadOnlyLocked() {
		return false;
	}

	/**
	 * The day the licence ends, or null when it has no end.
	 */
	default LocalDate getExpirationDate() {
		return null;
	}

	default boolean isAutoRenewing() {
		return false;
	}

	default boolean hasEdition() {
		// Looks at the editions only, not the status, so an expired licence can still return true.
		return !getEditions().isEmpty();
	}

	/**
	 * The highest edition granted, or FREE when none is.
	 */
	default Edition getPrimaryEdition() {
		// Walks the set in enum declaration order and replaces the current pick whenever the next
		// edition includes it. Starting from FREE, an empty set yields FREE; otherwise the result
		// depends on Edition.includes.
		EnumSet<Edition> editions = getEditions();
		Edition primary = Edition.FREE;
		for (Edition edition : editions) {
			if (edition.includes(primary)) {
				primary = edition;
			}
		}
		return primary;
	}

	default Edition getEdition() {
		return getPrimaryEdition();
	}

	/**
	 * The edition this licence stands for, for display.
	 */
	default Edition getType() {
		return getPrimaryEdition();
	}

	/**
	 * The edition the program runs as once a trial of this licence ends.
	 */
	default Edition getUpgradeTarget() {
		return getPrimaryEdition();
	}

	default boolean isActive() {
		// Asks getStatus on every call, so the same object turns inactive once its expiry passes.
		return getStatus().isActive();
	}

	/**
	 * True while a trial granted by the licence issuer runs.
	 */
	default boolean isTrial() {
		return false;
	}

	/**
	 * True when the licence has no end date.
	 */
	default boolean isPerpetual() {
		return false;
	}

	/**
	 * True when a licence must be bought once the trial ends (no free edition to fall back to).
	 */
	default boolean needsPurchaseAfterTrial() {
		// Defaults to true; kinds that have a free edition to fall back to override it.
		return true;
	}

	default boolean isProfessional() {
		// An exact match, so a higher edition that includes PRO does not count as professional
		// here.
		return getPrimaryEdition() == Edition.PRO;
	}

	default boolean isUltimate() {
		return getPrimaryEdition().isUltimate();
	}

	default boolean isEnterprise() {
		// Checks the whole set rather than the primary edition, so ENTERPRISE counts even when a
		// higher edition is granted alongside it.
		return getEditions().contains(Edition.ENTERPRISE);
	}

	/**
	 * True when this licence is active and grants the highest edition.
	 */
	default boolean allowsUltimate() {
		// Both tests must hold, so an expired licence for the highest edition gives false.
		return isActive() && isUltimate();
	}
}
