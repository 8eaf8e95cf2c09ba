/*
 * Converts between PEM files and Java security objects with Bouncy Castle.
 * decryptCertificateAndKey walks every object in a file, turning certificates into X509Certificate
 * and each supported key form, encrypted or not, into a PrivateKey using the passphrase. toPem
 * writes such lists back as unencrypted PEM text, so together the two calls turn a
 * passphrase-protected client file into plain PEM.
 */
package t3.utils.crypto;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * Reads PEM files holding a client certificate and its (passphrase-encrypted) private key, and
 * writes them back as plain PEM.
 */
public final class PemUtils {

	private PemUtils() {
	}

	/**
	 * The certificates and the decrypted private keys of the PEM file.
	 *
	 * @throws CertificateException when the file cannot be read or a key not decrypted
	 */
	public static Pair<List<X509Certificate>, List<PrivateKey>> decryptCertificateAndKey(String file, char[] passphrase)
			throws CertificateException {
		List<X509Certificate> certificates = new ArrayList<>();
		List<PrivateKey> keys = new ArrayList<>();
		JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter();
		// Both the reader and the parser are closed when the loop ends or throws.
		try (Reader reader = new FileReader(file); PEMParser parser = new PEMParser(reader)) {
			// readObject returns null at end of input, which ends the loop; objects of kinds not
			// tested below are skipped.
			for (Object object = parser.readObject(); object != null; object = parser.readObject()) {
				if (object instanceof X509CertificateHolder holder) {
					// A certificate that cannot be converted throws CertificateException straight
					// to the caller, outside the wrapping below.
					certificates.add(new JcaX509CertificateConverter().getCertificate(holder));
				} else if (object instanceof PKCS8EncryptedPrivateKeyInfo info) {
					// PKCS#8 encrypted keys are decrypted with the passphrase; failures here
					// arrive as PKCSException or OperatorCreationException and are wrapped below.
					PrivateKeyInfo plain = info.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().build(passphrase));
					keys.add(keyConverter.getPrivateKey(plain));
				} else if (object instanceof PEMEncryptedKeyPair pair) {
					// Traditional OpenSSL-encrypted key pairs are decrypted into a PEMKeyPair, and
					// only its private half is kept.
					keys.add(keyConverter.getKeyPair(pair.decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(passphrase))).getPrivate());
				} else if (object instanceof PEMKeyPair pair) {
					keys.add(keyConverter.getKeyPair(pair).getPrivate());
				} else if (object instanceof PrivateKeyInfo info) {
					// An unencrypted PKCS#8 key arrives as a plain PrivateKeyInfo.
					keys.add(keyConverter.getPrivateKey(info));
				}
			}
		}
		catch (IOException | org.bouncycastle.operator.OperatorCreationException | org.bouncycastle.pkcs.PKCSException e) {
			// File, decryption-provider and key-format failures all become one
			// CertificateException that names the file and keeps the cause.
			throw new CertificateException("Unable to read " + file, e);
		}
		// Either list may be empty; a file holding only certificates gives no keys.
		return new Pair<>(certificates, keys);
	}

	/**
	 * The certificates followed by the keys, as unencrypted PEM text.
	 */
	public static String toPem(List<X509Certificate> certificates, List<PrivateKey> keys) throws CertificateException {
		StringWriter out = new StringWriter();
		// Closing the writer flushes it into the StringWriter before toString reads the text.
		try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
			for (X509Certificate certificate : certificates) {
				writer.writeObject(certificate);
			}
			for (PrivateKey key : keys) {
				writer.writeObject(key);
			}
		}
		catch (IOException e) {
			throw new CertificateException("Unable to write PEM", e);
		}
		return out.toString();
	}
}
