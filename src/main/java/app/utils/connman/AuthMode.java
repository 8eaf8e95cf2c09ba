/*
 * A bare enum with no fields or methods; declaration order fixes ordinal() and values().
 */
package app.utils.connman;

/**
 * What secret a credentials prompt asks for: a database password, the passphrase of a client
 * certificate, an AWS secret access key, or an SSH password or key passphrase.
 */
public enum AuthMode {
	USER_AND_PASSWORD,
	CLIENT_CERTIFICATE,
	MONGODB_AWS,
	SSH_USER_AND_PASSWORD,
	SSH_PRIVATE_KEY
}
