package t3.common.license;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateChainVerifier;
import app.utils.FeatureFlags2;

/**
 * <p>
 * Verifies that a license is valid and hasn't been tampered with
 */
public class LicenseVerifier {

  /**
   * Validate a license token
   *
   * @throws LicenseException if the signature can't be verified
   */
  public static void verify(LicenseToken token) throws LicenseException {

    // A token is accepted if its chain leads to either of the two roots.
    final Set trustedRootCertificates = Set.of(RootCertificates.getPrimaryRoot(), RootCertificates.getSecondaryRoot());
    verifyToken(token, trustedRootCertificates);
  }

  /**
   * Validate a license token against a set of trusted root certificates
   *
   * @param trustedRootCertificates the set of root certificates to trust
   * @throws LicenseException if the signature can't be verified
   */
  public static void verifyToken(LicenseToken token, Set<X509Certificate> trustedRootCertificates)
    throws LicenseException {
    try {

      // The leaf is added along with the bundled certificates so the verifier sees the complete
      // chain.
      final Set<X509Certificate> chain = new HashSet<>();

      chain.add(token.getCertificate().getInner());
      chain.addAll(getCertificates(token));

      CertificateChainVerifier.verifyChain(
        trustedRootCertificates,
        chain,
        token.getCertificate().getInner()
      );
    } catch (GeneralSecurityException e) {
      // Detailed cause only in development mode; otherwise only a generic message is exposed.
      if (FeatureFlags2.isDevelopmentMode()) {
        throw new LicenseException(e);
      } else {
        throw new LicenseException("Invalid token");
      }
    }
  }

  public static Set<X509Certificate> getCertificates(LicenseToken token) {
    return token.getCertificates().stream()
      .map(Certificate3T::getInner)
      .collect(Collectors.toSet());
  }
}
