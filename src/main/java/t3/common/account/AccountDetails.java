/*
 * Holds the account's name and e-mail, trimmed and with null stored as empty, and builds a
 * one-line summary from them.
 */
package t3.common.account;

/**
 * The signed-in account as shown to the user: full name and e-mail address.
 */
public final class AccountDetails {

	private final String fullName;
	private final String email;

	public AccountDetails(String fullName, String email) {
		this.fullName = fullName == null ? "" : fullName.trim();
		this.email = email == null ? "" : email.trim();
	}

	public String getFullName() {
		return fullName;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * One line naming the account: "Full Name (e-mail)", or just the e-mail when there is no name.
	 */
	public String getSummary() {
		if (fullName.isEmpty()) {
			return email;
		}
		// A name without an e-mail gives the name alone, and neither gives an empty text.
		return email.isEmpty() ? fullName : fullName + " (" + email + ")";
	}

	@Override
	public String toString() {
		return getSummary();
	}
}
