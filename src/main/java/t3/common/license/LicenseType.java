/*
 * Stands for the state with no licence at all: no editions, a not-activated status and isNone
 * true. accept sends visitors to their overload for this class. The package-private constructor
 * means only code in this package can create it.
 */
package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * The absence of a licence ({@link License#NO_LICENSE}): nothing is installed, nothing is granted.
 */
public final class LicenseType implements License {

	LicenseType() {
	}

	@Override
	public String getName() {
		return "NONE";
	}

	@Override
	public String getDisplayName() {
		return "No license";
	}

	@Override
	public String getDisplayInfoString() {
		return "No license is installed.";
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
		return "none|_";
	}

	@Override
	public LicenseStatus getStatus() {
		// notActivated maps to the LICENSE_EXPIRED denial reason, so a missing licence is reported
		// the same way as an expired one.
		return LicenseStatus.notActivated();
	}

	@Override
	public boolean isNone() {
		return true;
	}

	@Override
	public String toString() {
		return "{ no license }";
	}
}
