/*
 * Parses a certificate from base64 text or DER bytes through the JDK's X.509 factory and keeps the
 * parsed certificate together with its encoding. Licence fields are read from the extensions named
 * by CertParameter OIDs. equals and hashCode compare the DER encoding, and encodeBase64 produces
 * text that fromBase64Encoded reads back. Parsing checks only the structure;
 * CertificateChainVerifier decides trust.
 */
package t3.common.lic2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

/**
 * An X.509 certificate of a licence token, with the licence fields it carries as extensions
 * (see {@link CertParameter}). Reading a field does not check the certificate; a token is only
 * trusted after its chain is verified.
 */
public final class Certificate3T {

	private final X509Certificate inner;
	/**
	 * Taken from the parsed certificate rather than from the input bytes, so equality and
	 * encodeBase64 work on the factory's encoding.
	 */
	private final byte[] encoded;

	private Certificate3T(X509Certificate inner, byte[] encoded) {
		this.inner = inner;
		this.encoded = encoded;
	}

	/**
	 * Reads a certificate from the base64 text of its DER encoding.
	 *
	 * @throws CertificateException if the text is not a certificate
	 */
	public static Certificate3T fromBase64Encoded(String base64) throws CertificateException {
		// Null and blank text are refused before decoding, with a clearer message than the factory
		// would give.
		if (base64 == null || base64.isBlank()) {
			throw new CertificateException("No certificate data");
		}
		final byte[] der;
		try {
			// The MIME decoder skips line breaks and other characters outside the base64 alphabet,
			// so body text wrapped over several lines still decodes.
			der = Base64.getMimeDecoder().decode(base64.trim());
		} catch (IllegalArgumentException e) {
			throw new CertificateException("Certificate data is not base64", e);
		}
		return fromEncoded(der);
	}

	/**
	 * Reads a certificate from its DER encoding.
	 *
	 * @throws CertificateException if the bytes are not a certificate
	 */
	public static Certificate3T fromEncoded(byte[] der) throws CertificateException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// generateCertificate throws CertificateException for bytes that are not a certificate.
		X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
		return new Certificate3T(certificate, certificate.getEncoded());
	}

	/**
	 * The base64 text of the DER encoding, as read by {@link #fromBase64Encoded(String)}.
	 */
	public String encodeBase64() throws CertificateEncodingException {
		// The basic encoder writes one line with no breaks, which the MIME decoder in
		// fromBase64Encoded reads back.
		return Base64.getEncoder().encodeToString(encoded);
	}

	public X509Certificate getInner() {
		return inner;
	}

	/**
	 * The text value of a licence field, or empty when the certificate does not carry it or its
	 * value is not text.
	 */
	public Optional<String> getCustomParameterAsOptional(CertParameter parameter) {
		// The JDK returns the extension value still wrapped in a DER OCTET STRING, or null when
		// the certificate lacks that extension.
		byte[] extension = inner.getExtensionValue(parameter.getOid());
		if (extension == null) {
			return Optional.empty();
		}
		try {
			// Removes the outer OCTET STRING to reach the extension's own value bytes.
			byte[] value = ASN1OctetString.getInstance(extension).getOctets();
			// The value itself is ASN.1; only string types and raw octet strings are taken as
			// text.
			ASN1Primitive primitive = ASN1Primitive.fromByteArray(value);
			if (primitive instanceof ASN1String) {
				return Optional.of(((ASN1String) primitive).getString());
			}
			if (primitive instanceof ASN1OctetString) {
				// A raw octet string is read as UTF-8 text.
				return Optional.of(new String(((ASN1OctetString) primitive).getOctets(), java.nio.charset.StandardCharsets.UTF_8));
			}
			return Optional.empty();
		} catch (IOException | IllegalArgumentException e) {
			// A malformed encoding gives an empty result, the same as a field that is absent,
			// rather than an exception.
			return Optional.empty();
		}
	}

	@Override
	public boolean equals(Object o) {
		// Two separately parsed objects are equal when their DER bytes match.
		return o instanceof Certificate3T && Arrays.equals(encoded, ((Certificate3T) o).encoded);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(encoded);
	}

	@Override
	public String toString() {
		return Objects.toString(inner.getSubjectX500Principal());
	}
}
