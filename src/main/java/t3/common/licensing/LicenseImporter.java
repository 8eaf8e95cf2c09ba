/*
 * Accepts only the two key-based licence kinds, takes their id and signature, and sends them with
 * the user's details to the licence server. After that, the licence manager refreshes. The order
 * matters: refresh runs only after activate returns, so a refused activation throws before the
 * local licence state is touched.
 */
package t3.common.licensing;

import java.io.IOException;

import t3.common.license.License;
import t3.common.license.LicenseManager;
import t3.common.license.server.ActivationRequest;
import t3.common.license.server.LicenseServerClient;
import t3.common.license.server.LicenseServerException;
import t3.common.license.standard.ExpiringLicense;
import t3.common.license.subscription.SubscriptionLicense;

/**
 * Moves a verified legacy licence to the user's account: the licence server checks the key's
 * signature, attaches the licence, and the new usage token is fetched.
 */
public class LicenseImporter {

	/**
	 * @param license a licence read from a verified key, valid now
	 * @throws IllegalArgumentException if the licence is not a valid legacy licence
	 * @throws LicenseServerException if the licence server refuses the licence
	 */
	public void importLicense(String firstName, String lastName, String email, License license)
			throws LicenseServerException, IOException {
		// The status is checked before the kind, so an expired, unsupported or deactivated licence
		// fails with the same message as null.
		if (license == null || !license.getStatus().isValid()) {
			throw new IllegalArgumentException("Only a valid license can be imported");
		}
		final String licenseId;
		final String signature;
		if (license instanceof ExpiringLicense) {
			licenseId = ((ExpiringLicense) license).getLicenseId();
			signature = ((ExpiringLicense) license).getSignature();
		} else if (license instanceof SubscriptionLicense) {
			licenseId = ((SubscriptionLicense) license).getLicenseId();
			signature = ((SubscriptionLicense) license).getSignature();
		} else {
			// Any other License kind, including one that is valid, is refused here because it has
			// no key signature to send.
			throw new IllegalArgumentException("Not a license from a license key: " + license.getName());
		}
		// A refusal or an I/O failure leaves this method at this call. Nothing needs undoing,
		// because nothing local has changed yet.
		new LicenseServerClient().activate(new ActivationRequest(email, licenseId, signature, firstName, lastName));
		LicenseManager.getInstance().refresh();
	}
}
