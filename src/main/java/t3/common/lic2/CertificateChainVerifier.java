/*
 * Builds a PKIX certification path from the leaf to one of the trusted roots, using only the
 * supplied certificates as intermediates. It returns normally on success and reports every failure
 * by an exception: a missing leaf, no roots, no path, a bad signature or a certificate outside its
 * validity period. Callers therefore treat a normal return as verified.
 */
package t3.common.lic2;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Checks that a certificate is issued, through a chain of the given certificates, by one of the
 * given trusted roots (PKIX path building with signature and validity checks).
 */
public final class CertificateChainVerifier {

	private CertificateChainVerifier() {
	}

	/**
	 * @param trustedRoots the root certificates to trust; an empty set trusts nothing
	 * @param chain the certificates that may form the path, the leaf included
	 * @param leaf the certificate to verify
	 * @throws GeneralSecurityException if no valid path leads from the leaf to a trusted root
	 */
	public static void verifyChain(Set<X509Certificate> trustedRoots, Set<X509Certificate> chain, X509Certificate leaf)
			throws GeneralSecurityException {
		if (leaf == null) {
			throw new CertificateException("No certificate to verify");
		}
		// A null set is treated as empty and null entries are dropped. Each root becomes a trust
		// anchor without name constraints.
		Set<TrustAnchor> anchors = trustedRoots == null ? Set.of() : trustedRoots.stream()
				.filter(Objects::nonNull)
				.map(root -> new TrustAnchor(root, null))
				.collect(Collectors.toSet());
		// Refusing here gives a clear message; PKIXBuilderParameters would otherwise reject an
		// empty anchor set with its own exception.
		if (anchors.isEmpty()) {
			throw new CertificateException("No trusted root certificate");
		}

		// Copies into a new set, so the caller's set is not modified and null entries are left
		// out.
		Set<X509Certificate> pathCertificates = new HashSet<>();
		if (chain != null) {
			chain.stream().filter(Objects::nonNull).forEach(pathCertificates::add);
		}
		// The leaf is always in the store, so the builder can find its target even when the chain
		// omits it.
		pathCertificates.add(leaf);

		X509CertSelector target = new X509CertSelector();
		// The selector matches exactly this certificate, so the path must end at the leaf and not
		// at another certificate in the chain.
		target.setCertificate(leaf);

		PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, target);
		// Revocation is not checked, so no CRL or OCSP lookup is made and verifying needs no
		// network.
		parameters.setRevocationEnabled(false);
		// The Collection store limits the builder's intermediates to these certificates.
		parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(pathCertificates)));

		// Throws CertPathBuilderException when no path to a trusted root exists, or a certificate
		// on the path is expired or badly signed.
		CertPathBuilder.getInstance("PKIX").build(parameters);
	}
}
