/*
 * Provides static helpers for the AI clients' TLS and proxy setup. createTrustManagerFactory reads
 * the certificates from AppWindow.trustStore, and its result is what createSslContext needs, so
 * the factory is made first. proxyAuthenticator turns ProxyOptions into an OkHttp authenticator,
 * and toPem writes certificates as PEM text.
 */
package t3.eldanex.gui.chatGPT;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.azure.core.http.ProxyOptions;

import app.eldanex.gui.AppWindow;
import okhttp3.Authenticator;
import okhttp3.Credentials;

/**
 * TLS and proxy material for the AI provider clients: trust built from the program's trust store
 * ({@link AppWindow#trustStore}), and proxy credentials for OkHttp.
 */
public final class SslHelper {

	private static final int PEM_LINE = 64;

	private SslHelper() {
	}

	/** A trust manager factory that trusts the program's trust store. */
	public static TrustManagerFactory createTrustManagerFactory() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// AppWindow.trustStore has to be set before this call, and toKeyStore builds a fresh key
		// store each time.
		factory.init(AppWindow.trustStore.toKeyStore());
		return factory;
	}

	/** A TLS context using the factory's trust managers. */
	public static SSLContext createSslContext(TrustManagerFactory factory) throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered, and null randomness lets the
		// runtime pick its default source.
		context.init(null, factory.getTrustManagers(), null);
		return context;
	}

	/**
	 * An OkHttp proxy authenticator sending the proxy's user name and password (Basic), or empty
	 * when there is no proxy or it has no credentials. Gives up after one refused attempt.
	 */
	public static Optional<Authenticator> proxyAuthenticator(ProxyOptions options) {
		// Both a user name and a password are needed, so a proxy with only one of them gets no
		// authenticator.
		if (options == null || options.getUsername() == null || options.getPassword() == null) {
			return Optional.empty();
		}
		String credential = Credentials.basic(options.getUsername(), options.getPassword());
		return Optional.of((route, response) -> {
			// When the refused request already carried these credentials, returning null tells
			// OkHttp to stop. A wrong password therefore fails after one try instead of being
			// resent forever.
			if (credential.equals(response.request().header("Proxy-Authorization"))) {
				return null;
			}
			return response.request().newBuilder().header("Proxy-Authorization", credential).build();
		});
	}

	/** Same as {@link #proxyAuthenticator(ProxyOptions)}. */
	public static Optional<Authenticator> createProxyAuthenticator(ProxyOptions options) {
		return proxyAuthenticator(options);
	}

	/** The certificates in PEM form, one block each. */
	public static String toPem(Collection<X509Certificate> certificates) throws CertificateEncodingException {
		// Lines are 64 characters long and end with a single newline. The MIME encoder adds no
		// break after the last line, so the END marker starts with its own newline.
		Base64.Encoder encoder = Base64.getMimeEncoder(PEM_LINE, new byte[] { '\n' });
		StringBuilder pem = new StringBuilder();
		for (X509Certificate certificate : certificates) {
			pem.append("-----BEGIN CERTIFICATE-----\n")
					.append(encoder.encodeToString(certificate.getEncoded()))
					.append("\n-----END CERTIFICATE-----\n");
		}
		// An empty collection gives an empty string.
		return pem.toString();
	}
}
