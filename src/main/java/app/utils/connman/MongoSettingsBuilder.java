/*
 * Builds client settings in one pass. The URI, rebuilt around the tunnel's local address when a
 * tunnel is given, is parsed into a ConnectionString and applied first. Explicit builder calls
 * then replace or add the read preference, write concern, retry, application name, socket, proxy,
 * cluster and TLS settings. sslContext picks the trust managers from the CA source and adds key
 * managers from clientKeyManagers when a client certificate file is set. Every failure reaches the
 * caller as a ConnectionException with a message for the user.
 */
package app.utils.connman;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.google.common.base.Strings;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;

import t3.common.oidc.MongoOidcCallback;
import t3.utils.proxy.ProxyProtocol;

/**
 * Turns a {@link ConnectionInfo} into the driver's {@link MongoClientSettings}: the connection
 * string (hosts or SRV, credentials and mechanism, replica set, read preference, write concern,
 * SOCKS5 proxy), the TLS context (CA file, the system's trust store or no validation, client
 * certificate), and timeouts. With an SSH tunnel the driver is pointed at its local end.
 */
public final class MongoSettingsBuilder {

	private MongoSettingsBuilder() {
	}

	/** Settings for a direct (untunnelled) connection. */
	public static MongoClientSettings build(ConnectionInfo info) throws ConnectionException {
		// With no tunnel, the stored URI and any SOCKS proxy are used as they are.
		return build(info, null);
	}

	/**
	 * Settings for the connection; when {@code tunnel} is given the driver connects to its local
	 * end directly.
	 *
	 * @throws ConnectionException when an option cannot be used (an HTTP proxy, an unreadable
	 *             certificate file, an invalid connection string)
	 */
	public static MongoClientSettings build(ConnectionInfo info, SshTunnel tunnel) throws ConnectionException {
		// The HTTP check applies only without SSH; with SSH enabled the proxy type is not checked
		// here.
		if (info.getProxyType() == ProxyProtocol.HTTP && !info.isSshEnabled()) {
			throw new ConnectionException("MongoDB connections can use a SOCKS5 proxy only, not an HTTP proxy");
		}
		// With a tunnel, the URI is rebuilt around host:port of its local end, e.g. localhost and
		// 27018 give "localhost:27018".
		String uri = tunnel == null ? info.getUri(true) : info.buildUri(true, tunnel.getLocalHost() + ":" + tunnel.getLocalPort());
		ConnectionString cs;
		try {
			cs = new ConnectionString(uri);
		} catch (IllegalArgumentException e) {
			// The driver's IllegalArgumentException for a malformed string is wrapped, so callers
			// see one exception type.
			throw new ConnectionException("Invalid connection settings: " + e.getMessage(), e);
		}
		// Applied first; the calls below replace the string's read preference, write concern,
		// retryWrites and application name.
		MongoClientSettings.Builder b = MongoClientSettings.builder().applyConnectionString(cs);
		// The OIDC callback is attached only when the string produced a credential; otherwise the
		// parsed credential is kept.
		if (info.getAuthMechanism() == AuthMechanism.OIDC && cs.getCredential() != null) {
			// The database sign-in runs through the program's browser flow.
			b.credential(MongoOidcCallback.applyTo(cs.getCredential(), info, false, false));
		}
		b.readPreference(info.toReadPreference());
		b.writeConcern(info.getWriteConcern());
		b.retryWrites(info.isRetryWrites());
		String appName = info.getApplicationName();
		if (!Strings.isNullOrEmpty(appName)) {
			// Names longer than 100 characters are cut, e.g. a 130-character name keeps its first
			// 100. A null or empty name leaves the one from the string.
			b.applicationName(appName.length() > 100 ? appName.substring(0, 100) : appName);
		}
		b.applyToSocketSettings(s -> {
			s.connectTimeout(info.getConnectTimeoutMs(), TimeUnit.MILLISECONDS);
			// A socket timeout of 0 or less leaves the read timeout unset.
			if (info.getSocketTimeoutMs() > 0) {
				s.readTimeout(info.getSocketTimeoutMs(), TimeUnit.MILLISECONDS);
			}
			// The SOCKS proxy is skipped with a tunnel, because the driver then talks to the local
			// end. It is also skipped when no proxy host is set.
			if (tunnel == null && info.getProxyType() == ProxyProtocol.SOCKS && !info.getProxyHost().isEmpty()) {
				s.applyToProxySettings(p -> {
					p.host(info.getProxyHost());
					// A port of 0 or less falls back to 1080.
					p.port(info.getProxyPort() > 0 ? info.getProxyPort() : 1080);
					// Proxy credentials are sent only with a non-empty user name.
					if (!info.getProxyUserName().isEmpty()) {
						p.username(info.getProxyUserName());
						p.password(info.getProxyPassword().getValue());
					}
				});
			}
		});
		b.applyToClusterSettings(c -> c.serverSelectionTimeout(info.getServerSelectionTimeoutMs(), TimeUnit.MILLISECONDS));
		if (info.isTlsEnabled()) {
			// Built outside the lambda because sslContext throws the checked ConnectionException,
			// which the settings block cannot throw.
			SSLContext context = sslContext(info);
			b.applyToSslSettings(s -> {
				s.enabled(true);
				// Host names go unchecked when the user allows it, through a tunnel (the
				// certificate names the server, not the local end), or when certificates are not
				// validated.
				s.invalidHostNameAllowed(info.isAllowInvalidHostnames() || tunnel != null
						|| info.getCaCertificateSource() == CaCertificateSource.NONE);
				// A null context leaves the driver's default TLS context.
				if (context != null) {
					s.context(context);
				}
			});
		}
		return b.build();
	}

	/** The TLS context for the CA source and client certificate, or null for the JVM default. */
	static SSLContext sslContext(ConnectionInfo info) throws ConnectionException {
		// FROM_OS with no client certificate needs no context, so the JVM default is used.
		boolean customTrust = info.getCaCertificateSource() != CaCertificateSource.FROM_OS;
		boolean clientCert = !Strings.isNullOrEmpty(info.getClientCertificateFile());
		if (!customTrust && !clientCert) {
			return null;
		}
		try {
			// Trust stays null for FROM_OS, so init falls back to the default trust managers while
			// still adding the client keys.
			TrustManager[] trust = null;
			if (info.getCaCertificateSource() == CaCertificateSource.NONE) {
				trust = new TrustManager[] { new TrustAll() };
			} else if (info.getCaCertificateSource() == CaCertificateSource.FROM_FILE) {
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null creates an empty store that then receives the file's
				// certificates.
				ks.load(null, null);
				int i = 0;
				try (InputStream in = Files.newInputStream(Paths.get(info.getCaFile()))) {
					for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
						// Each certificate in the file gets its own alias, so a bundle of three
						// gives ca0, ca1 and ca2.
						ks.setCertificateEntry("ca" + i++, cert);
					}
				}
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ks);
				trust = tmf.getTrustManagers();
			}
			KeyManager[] keys = null;
			if (clientCert) {
				keys = clientKeyManagers(info);
			}
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys, trust, new SecureRandom());
			return context;
		} catch (java.nio.file.NoSuchFileException e) {
			throw new ConnectionException("Cannot use the TLS certificates: the file " + e.getFile() + " does not exist", e);
		} catch (IOException | GeneralSecurityException e) {
			throw new ConnectionException("Cannot use the TLS certificates: " + e.getMessage(), e);
		}
	}

	/**
	 * Group 1 is the RSA or EC prefix of the PKCS#1 or SEC1 forms, and group 2 is the Base64 body
	 * between the markers.
	 */
	private static final Pattern PEM_KEY = Pattern.compile(
			"-----BEGIN (RSA |EC )?PRIVATE KEY-----([^-]+)-----END (RSA |EC )?PRIVATE KEY-----");

	/** Key managers from a PEM file holding the client certificate and its PKCS#8 private key. */
	private static KeyManager[] clientKeyManagers(ConnectionInfo info) throws IOException, GeneralSecurityException, ConnectionException {
		// The file is read whole, and the same text is parsed for both the certificates and the
		// key.
		String pem = Files.readString(Paths.get(info.getClientCertificateFile()), StandardCharsets.US_ASCII);
		Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509")
				.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
		Matcher m = PEM_KEY.matcher(pem);
		// Only the first key block in the file is used.
		if (!m.find()) {
			throw new ConnectionException("The client certificate file has no unencrypted PKCS#8 private key");
		}
		// A prefixed header marks a non-PKCS#8 key, which PKCS8EncodedKeySpec cannot read, so it
		// is rejected with a hint.
		if (m.group(1) != null) {
			throw new ConnectionException("Convert the client key to PKCS#8 (BEGIN PRIVATE KEY) to use it");
		}
		// The MIME decoder skips the line breaks inside the PEM body.
		byte[] der = Base64.getMimeDecoder().decode(m.group(2));
		PrivateKey key = null;
		// RSA is tried first; a failed parse moves on to EC, and the first success wins.
		for (String alg : new String[] { "RSA", "EC" }) {
			try {
				key = KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der));
				break;
			} catch (GeneralSecurityException ignored) {
				// try the next algorithm
			}
		}
		if (key == null) {
			throw new ConnectionException("The client key is neither an RSA nor an EC key");
		}
		// The same password protects the key entry and opens the key manager factory; init needs
		// both to match to reach the key.
		char[] pass = info.getClientCertificatePassword().toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// All certificates from the file become the key's chain, in file order.
		List<Certificate> chain = new ArrayList<>(certs);
		ks.setKeyEntry("client", key, pass, chain.toArray(new Certificate[0]));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		return kmf.getKeyManagers();
	}

	/** Accepts every server certificate; used only when the user chose not to validate them. */
	private static final class TrustAll implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
