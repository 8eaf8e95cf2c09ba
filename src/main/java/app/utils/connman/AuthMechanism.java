/*
 * Enum pairing each choice of the connection editor with the driver's mechanism. The boolean tests
 * group the constants, and fromName maps a name back to a constant.
 */
package app.utils.connman;

import com.mongodb.AuthenticationMechanism;

/**
 * The ways a saved connection authenticates against the server, each with the name the editor
 * shows and the driver mechanism it maps to ({@code null} for {@link #NONE}).
 */
public enum AuthMechanism {
	NONE("None", null),
	SHA1("SCRAM-SHA-1", AuthenticationMechanism.SCRAM_SHA_1),
	SHA256("SCRAM-SHA-256", AuthenticationMechanism.SCRAM_SHA_256),
	KERBEROS("Kerberos (GSSAPI)", AuthenticationMechanism.GSSAPI),
	LDAP("LDAP (PLAIN)", AuthenticationMechanism.PLAIN),
	X509("X.509", AuthenticationMechanism.MONGODB_X509),
	MONGODB_AWS("AWS (MONGODB-AWS)", AuthenticationMechanism.MONGODB_AWS),
	OIDC("OIDC (MONGODB-OIDC)", AuthenticationMechanism.MONGODB_OIDC);

	private final String displayName;
	private final AuthenticationMechanism driverMechanism;

	AuthMechanism(String displayName, AuthenticationMechanism driverMechanism) {
		this.displayName = displayName;
		this.driverMechanism = driverMechanism;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** The driver's mechanism, or null for NONE. */
	public AuthenticationMechanism getDriverMechanism() {
		return driverMechanism;
	}

	/** True for the mechanisms that send a user name and password. */
	public boolean usesPassword() {
		// LDAP and KERBEROS are both password and external mechanisms; X509, MONGODB_AWS and OIDC
		// are external only, and NONE is neither.
		return this == SHA1 || this == SHA256 || this == LDAP || this == KERBEROS;
	}

	/** True for the mechanisms whose users live in the {@code $external} database. */
	public boolean isExternal() {
		return this == KERBEROS || this == LDAP || this == X509 || this == MONGODB_AWS || this == OIDC;
	}

	/** Whether signing in needs the user's hand (OIDC signs in through the browser or a device code). */
	public boolean isInteractive() {
		return this == OIDC;
	}

	/**
	 * The mechanism for a driver mechanism name such as {@code SCRAM-SHA-256} or a display name;
	 * NONE when the name is empty or unknown.
	 */
	public static AuthMechanism fromName(String name) {
		if (name == null || name.isBlank()) {
			return NONE;
		}
		// Constants are tried in declaration order, each by constant name, display name and then
		// the driver's mechanism name, all ignoring case: "x509" matches X509 by constant name,
		// and "gssapi" matches KERBEROS by the driver name.
		for (AuthMechanism m : values()) {
			if (m.name().equalsIgnoreCase(name) || m.displayName.equalsIgnoreCase(name)
					|| (m.driverMechanism != null && m.driverMechanism.getMechanismName().equalsIgnoreCase(name))) {
				return m;
			}
		}
		return NONE;
	}

	/**
	 * Code that shows the enum by toString gets the display name, e.g. "SCRAM-SHA-1" for SHA1;
	 * name() still gives "SHA1", which fromName also accepts.
	 */
	@Override
	public String toString() {
		return displayName;
	}
}
