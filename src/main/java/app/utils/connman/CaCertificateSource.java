/*
 * A bare three-value enum with no fields or methods; callers act on the chosen constant.
 */
package app.utils.connman;

/**
 * Where a TLS connection takes the certificate authorities that check the server's certificate:
 * none (certificates are not validated), a PEM file, or the system's trust store.
 */
public enum CaCertificateSource {
	NONE,
	FROM_FILE,
	FROM_OS
}
