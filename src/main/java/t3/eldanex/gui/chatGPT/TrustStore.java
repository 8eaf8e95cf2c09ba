/*
 * Collects the runtime's default trusted CA certificates when they are first needed.
 * getCertificates loads them once, using double-checked locking on the volatile field. toKeyStore
 * copies them into a new in-memory key store that a TrustManagerFactory can use.
 */
package t3.eldanex.gui.chatGPT;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The certificate authorities the AI provider clients trust: those of the Java runtime, read once
 * on first use.
 */
public final class TrustStore {

	/**
	 * Volatile, so a thread that sees a non-null list also sees it fully built. Null means the
	 * certificates have not been loaded yet.
	 */
	private volatile List<X509Certificate> certificates;

	/** The trusted CA certificates (read-only). */
	public List<X509Certificate> getCertificates() {
		List<X509Certificate> result = certificates;
		if (result == null) {
			synchronized (this) {
				// Checked again under the lock, so two threads that arrive together load the
				// certificates only once.
				if (certificates == null) {
					certificates = Collections.unmodifiableList(loadRuntimeCertificates());
				}
				result = certificates;
			}
		}
		return result;
	}

	/** A key store holding the trusted certificates, for a TrustManagerFactory. */
	public KeyStore toKeyStore() throws GeneralSecurityException {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and password creates an empty key store, ready for
			// entries.
			keyStore.load(null, null);
			int index = 0;
			for (X509Certificate certificate : getCertificates()) {
				// The counter gives aliases ca-0, ca-1 and so on. They have to be distinct,
				// because a key store replaces an entry that has the same alias.
				keyStore.setCertificateEntry("ca-" + index++, certificate);
			}
			return keyStore;
		} catch (java.io.IOException e) {
			throw new GeneralSecurityException("Cannot create the trust key store", e);
		}
	}

	private static List<X509Certificate> loadRuntimeCertificates() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the runtime's default trust store.
			factory.init((KeyStore) null);
			List<X509Certificate> result = new ArrayList<>();
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager x509) {
					Collections.addAll(result, x509.getAcceptedIssuers());
				}
			}
			return result;
		} catch (GeneralSecurityException e) {
			// A failure reaches getCertificates' caller as an unchecked exception. The field then
			// stays null, so a later call tries again.
			throw new IllegalStateException("Cannot read the runtime's trusted certificates", e);
		}
	}
}
