/*
 * Represents the signed-out user of an access-manager session: it grants no edition, reports not
 * activated and counts as none. Unlike LicenseType, it has an empty name and an empty crash-report
 * field. Only this package can construct it.
 */
package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * The user information of an access-manager session when nobody is signed in
 * ({@link License#EMPTY}); it grants nothing.
 */
public final class LicenseType2 implements License {

	LicenseType2() {
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getDisplayName() {
		return "Not signed in";
	}

	@Override
	public String getDisplayInfoString() {
		return "No user is signed in.";
	}

	@Override
	public <R> R accept(LicenseVisitor<R> visitor) {
		return visitor.visit(this);
	}

	@Override
	public EnumSet<Edition> getEditions() {
		return EnumSet.noneOf(Edition.class);
	}

	@Override
	public String toCrashReportEditionFieldText() {
		return "";
	}

	@Override
	public LicenseStatus getStatus() {
		return LicenseStatus.notActivated();
	}

	@Override
	public boolean isNone() {
		// Counted as no licence even though it has its own display text, so checks through isNone
		// treat it like LicenseType.
		return true;
	}

	@Override
	public String toString() {
		return "{ not signed in }";
	}
}
