/*
 * Returns one fixed lowercase label per licence class, with one visit overload for each, so the
 * caller gets a short string for the kind of licence without checking types itself.
 */
package t3.eldanex.mongodb.app;

import t3.common.license.AccessManagerLicense;
import t3.common.license.AccountLicense;
import t3.common.license.LicenseType;
import t3.common.license.LicenseType2;
import t3.common.license.LicenseVisitor;
import t3.common.license.cloud.FreeLicense;
import t3.common.license.standard.ExpiringLicense;
import t3.common.license.subscription.SubscriptionLicense;

/**
 * Names the kind of licence in force, for the licence type telemetry events carry.
 */
class LicenseTypeVisitor implements LicenseVisitor<String> {

	/**
	 * Which overload a licence reaches is decided by the visitor dispatch in the licence classes,
	 * not here.
	 */
	@Override
	public String visit(LicenseType2 license) {
		return "signed-out";
	}

	@Override
	public String visit(LicenseType license) {
		return "none";
	}

	@Override
	public String visit(FreeLicense license) {
		return "free";
	}

	@Override
	public String visit(SubscriptionLicense license) {
		return "subscription";
	}

	@Override
	public String visit(AccessManagerLicense license) {
		return "access-manager";
	}

	@Override
	public String visit(AccountLicense license) {
		return "account";
	}

	@Override
	public String visit(ExpiringLicense license) {
		return "expiring";
	}
}
