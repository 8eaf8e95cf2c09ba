/*
 * Offers static lookups only, and the private constructor means it is never instantiated. Both
 * root getters throw LicenseException instead of returning null, so callers get a failure rather
 * than an empty anchor. The legacy verifier set comes from Set.of, which is empty and cannot be
 * modified.
 */
package t3.common.license;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Set;

/**
 * The trust anchors of the licence model: the issuer's root certificates for licence tokens and
 * the issuer's keys for legacy licence keys. None is part of this build, and none is read from
 * a file, setting or the classpath, so every token chain and every legacy key is refused.
 */
public final class RootCertificates {

	private RootCertificates() {
	}

	/**
	 * @throws LicenseException always: the issuer's primary root certificate is not available
	 */
	public static X509Certificate getPrimaryRoot() {
		throw new LicenseException("The licence issuer's primary root certificate is not available");
	}

	/**
	 * @throws LicenseException always: the issuer's secondary root certificate is not available
	 */
	public static X509Certificate getSecondaryRoot() {
		throw new LicenseException("The licence issuer's secondary root certificate is not available");
	}

	/**
	 * The keys that sign legacy licence keys: none.
	 */
	public static Set<PublicKey> getLegacyKeyVerifiers() {
		return Set.of();
	}
}
