/*
 * Holds an immutable pair of a state and an optional message, built only through the static
 * factories because the constructor is private. The fixed-text factories supply their own title,
 * while the others take the caller's message, which may be null. The predicates each test a single
 * Type, and getDenialReason folds the ten types into the reasons shown to the user.
 */
package t3.common.license;

import java.util.Objects;

/**
 * The state of a licence at the moment it was asked for: whether it may be used, and if not,
 * why. Only {@link Type#VALID} lets a licence grant anything.
 */
public final class LicenseStatus {

	/** What state the licence is in. */
	public enum Type {
		VALID,
		EXPIRED,
		INVALID,
		NOT_ACTIVATED,
		TOKEN_EXPIRED,
		USAGE_DENIED,
		MACHINE_LIMIT_REACHED,
		NO_EDITION,
		DISABLED_BY_USER,
		UNSUPPORTED
	}

	/** Why a licence may not be used, as told to the user. */
	public enum DenialReason {
		NONE,
		LICENSE_EXPIRED,
		USAGE_TOKEN_EXPIRED,
		MACHINE_LIMIT_REACHED,
		NO_SEAT,
		DISABLED_BY_USER,
		USAGE_DENIED_UNKNOWN_REASON,
		DEPRECATED_LICENSE_TYPE
	}

	private final Type type;
	private final String title;

	private LicenseStatus(Type type, String title) {
		// A null type fails here with NullPointerException, so every method below may switch on
		// type without a null check.
		this.type = Objects.requireNonNull(type);
		// May be null; getTitle and toString each handle that case.
		this.title = title;
	}

	public static LicenseStatus valid(String message) {
		return new LicenseStatus(Type.VALID, message);
	}

	public static LicenseStatus expired(String message) {
		return new LicenseStatus(Type.EXPIRED, message);
	}

	public static LicenseStatus invalid(String message) {
		return new LicenseStatus(Type.INVALID, message);
	}

	public static LicenseStatus notActivated() {
		return new LicenseStatus(Type.NOT_ACTIVATED, "License not activated");
	}

	public static LicenseStatus tokenExpired() {
		return new LicenseStatus(Type.TOKEN_EXPIRED, "Usage token expired");
	}

	public static LicenseStatus usageDenied() {
		return new LicenseStatus(Type.USAGE_DENIED, "Usage denied");
	}

	public static LicenseStatus machineLimitReached() {
		return new LicenseStatus(Type.MACHINE_LIMIT_REACHED, "Machine limit reached");
	}

	public static LicenseStatus noEdition() {
		return new LicenseStatus(Type.NO_EDITION, "No seat assigned");
	}

	public static LicenseStatus disabledByUser(String message) {
		return new LicenseStatus(Type.DISABLED_BY_USER, message);
	}

	public static LicenseStatus unsupported(String message) {
		return new LicenseStatus(Type.UNSUPPORTED, message);
	}

	public Type getType() {
		return type;
	}

	/**
	 * A one-line description, e.g. "License expired on 5 March 2024".
	 */
	public String getTitle() {
		// With a null message, e.g. expired(null), this yields "EXPIRED".
		return title != null ? title : type.name();
	}

	public boolean isValid() {
		return type == Type.VALID;
	}

	/**
	 * True when the licence may be used now.
	 */
	public boolean isActive() {
		// Tests the same condition as isValid; both are true only for VALID.
		return type == Type.VALID;
	}

	/**
	 * True when the issuer refuses use of a licence that exists (e.g. a non-commercial licence).
	 */
	public boolean isBlocked() {
		return type == Type.USAGE_DENIED;
	}

	public boolean isUnsupported() {
		return type == Type.UNSUPPORTED;
	}

	public boolean isNoSeatAssigned() {
		return type == Type.NO_EDITION;
	}

	public boolean isOverLimit() {
		return type == Type.MACHINE_LIMIT_REACHED;
	}

	public DenialReason getDenialReason() {
		// Several types share one reason: EXPIRED, INVALID and NOT_ACTIVATED all report
		// LICENSE_EXPIRED. USAGE_DENIED has no case of its own, so it reaches the default branch
		// and gives USAGE_DENIED_UNKNOWN_REASON.
		switch (type) {
			case VALID:
				return DenialReason.NONE;
			case EXPIRED:
			case INVALID:
			case NOT_ACTIVATED:
				return DenialReason.LICENSE_EXPIRED;
			case TOKEN_EXPIRED:
				return DenialReason.USAGE_TOKEN_EXPIRED;
			case MACHINE_LIMIT_REACHED:
				return DenialReason.MACHINE_LIMIT_REACHED;
			case NO_EDITION:
				return DenialReason.NO_SEAT;
			case DISABLED_BY_USER:
				return DenialReason.DISABLED_BY_USER;
			case UNSUPPORTED:
				return DenialReason.DEPRECATED_LICENSE_TYPE;
			default:
				return DenialReason.USAGE_DENIED_UNKNOWN_REASON;
		}
	}

	@Override
	public String toString() {
		// Unlike getTitle, this leaves a null title out instead of repeating the type, e.g.
		// "VALID" versus "VALID: Signed in without a license".
		return type + (title != null ? ": " + title : "");
	}
}
