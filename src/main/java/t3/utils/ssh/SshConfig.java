/*
 * Immutable holder for a connection's SSH tunnel settings; values are stored as given, without
 * checks, except that an identity must name a key file.
 */
package t3.utils.ssh;

import java.util.Objects;

/**
 * The SSH tunnel of a connection as the editor describes it: the SSH server, the user, and the
 * identity (private key file) to sign in with.
 */
public final class SshConfig {

	private final String host;
	/**
	 * The port is stored as given, with no range check.
	 */
	private final int port;
	private final String user;
	private final Identity identity;

	public SshConfig(String host, int port, String user, Identity identity) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.identity = identity;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	/** The identity to sign in with, or null for a password. */
	public Identity getIdentity() {
		return identity;
	}

	/** An SSH identity: a private key file, named by its path. */
	public static final class Identity {

		private final String name;

		public Identity(String name) {
			// A null name fails here with NullPointerException.
			this.name = Objects.requireNonNull(name);
		}

		/** The path of the private key file. */
		public String getName() {
			return name;
		}
	}
}
