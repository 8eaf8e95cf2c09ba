/*
 * Reads the stored usage token through LicenseStore on every call and turns a token without
 * licence information into a FreeLicense carrying the account's names. The eagerly created
 * singleton holds no state of its own.
 */
package t3.common.license.cloud;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseStore;
import t3.common.license.LicenseToken;

/**
 * Tells whether the signed-in account holds no licence: a verified usage token without licence
 * information stands for an account without a seat ({@link FreeLicense}).
 */
public final class CloudLicenseSource {

	private static final CloudLicenseSource INSTANCE = new CloudLicenseSource();

	private CloudLicenseSource() {
	}

	public static CloudLicenseSource getInstance() {
		return INSTANCE;
	}

	/**
	 * A {@link FreeLicense} when the stored, verified token has no licence information, otherwise
	 * {@link License#NO_LICENSE}.
	 */
	public License getLicense() {
		try {
			LicenseToken token = LicenseStore.getInstance().loadToken();
			if (token != null && !token.hasLicenseInfo()) {
				return new FreeLicense(token.getFirstName(), token.getLastName());
			}
		} catch (Exception e) {
			Logger.error(e, "Could not read the usage token");
		}
		return License.NO_LICENSE;
	}
}
