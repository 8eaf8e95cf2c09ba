/*
 * Adds a driver-reported role to the address kept by AuthMethod and appends it to the display name
 * when known.
 */
package t3.utils.connman.model;

/**
 * A server of a live deployment as the driver sees it: its address and its role (primary,
 * secondary, standalone, router...).
 */
public class ServerAuthMethod extends AuthMethod {

	private final String role;

	public ServerAuthMethod(String host, int port, String role) {
		super(host, port);
		// Null becomes empty, so getRole never returns null, which ReplicaAuth.getStatus relies on
		// when upper-casing it.
		this.role = role == null ? "" : role;
	}

	/** The role in lower case, e.g. "primary", "secondary", "standalone"; empty when unknown. */
	public String getRole() {
		return role;
	}

	/** {@code host:port (role)}. */
	@Override
	public String getDisplayName() {
		return role.isEmpty() ? toHostString() : toHostString() + " (" + role + ")";
	}
}
