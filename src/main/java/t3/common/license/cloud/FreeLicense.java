/*
 * Models a signed-in account without a seat: it keeps only the first and last name, counts as none
 * and as account-based, and grants no edition. Its status is nevertheless VALID. Checks through
 * isNone and checks through getStatus().isValid() therefore give opposite answers, so a valid
 * status must not be read as a granted edition.
 */
package t3.common.license.cloud;

import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.License;

/**
 * A signed-in account that holds no licence (no seat assigned yet). The account is in good
 * standing, but it grants no edition and counts as no licence.
 */
public final class FreeLicense implements License {

	private final String firstName;
	private final String lastName;

	public FreeLicense(String firstName, String lastName) {
		// Null names become empty strings, so neither getter ever returns null.
		this.firstName = firstName == null ? "" : firstName;
		this.lastName = lastName == null ? "" : lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	@Override
	public boolean isNone() {
		return true;
	}

	@Override
	public boolean isAccountBased() {
		return true;
	}

	@Override
	public String getName() {
		return "FREE_ACCOUNT";
	}

	@Override
	public String getDisplayName() {
		return "No license";
	}

	@Override
	public String getDisplayInfoString() {
		return "Your account has no license assigned.";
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
		return "acc-free|_";
	}

	/**
	 * Valid while the account is signed in; it still grants no edition.
	 */
	@Override
	public LicenseStatus getStatus() {
		return LicenseStatus.valid("Signed in without a license");
	}
}
