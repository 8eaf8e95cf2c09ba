/*
 * Declares one overload per licence class. Each class's accept calls visitor.visit(this), so
 * overload resolution picks the method for that class, and a new licence class needs a new
 * overload here.
 */
package t3.common.license;

import t3.common.license.cloud.FreeLicense;
import t3.common.license.standard.ExpiringLicense;
import t3.common.license.subscription.SubscriptionLicense;

/**
 * One operation over every kind of licence.
 *
 * @param <R> what the operation returns
 */
public interface LicenseVisitor<R> {

	/** The signed-out access-manager user ({@link License#EMPTY}). */
	R visit(LicenseType2 license);

	/** No licence ({@link License#NO_LICENSE}). */
	R visit(LicenseType license);

	R visit(FreeLicense license);

	R visit(SubscriptionLicense license);

	R visit(AccessManagerLicense license);

	R visit(AccountLicense license);

	R visit(ExpiringLicense license);
}
