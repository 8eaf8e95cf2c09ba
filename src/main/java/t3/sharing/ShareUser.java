/*
 * Immutable user value whose e-mail is never null; identity is the e-mail address, ignoring case.
 */
package t3.sharing;

import java.util.Objects;

/**
 * A team-sharing user as the server names them: an e-mail address and, when known, a name.
 */
public class ShareUser {

	private final String email;

	private final String name;

	public ShareUser(String email, String name) {
		this.email = email == null ? "" : email;
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	/** The name when known, else the e-mail address. */
	public String getDisplayName() {
		return name == null || name.isBlank() ? email : name;
	}

	@Override
	public boolean equals(Object obj) {
		// Compared ignoring case, with hashCode taken on the lower-cased address so equal users
		// hash alike; names play no part.
		return this == obj || (obj instanceof ShareUser other && email.equalsIgnoreCase(other.email));
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(email.toLowerCase());
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
