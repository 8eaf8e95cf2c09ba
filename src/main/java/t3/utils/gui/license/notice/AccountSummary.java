/*
 * Immutable holder of the signed-in account's names, company, sign-in flag and licence list. It is
 * built once and read through getters by the licence page. Null text becomes an empty string and a
 * null list becomes an empty list, so readers never need null checks.
 */
package t3.utils.gui.license.notice;

import java.util.Collections;
import java.util.List;

/**
 * Who is signed in and which licences they hold, as shown on the licence page: first and last
 * name, company (or the account summary), whether anyone is signed in, and the licences in display
 * order.
 */
public class AccountSummary {
	private final String firstName;
	private final String lastName;
	private final String company;
	private final boolean loggedIn;
	private final List licenses;

	public AccountSummary(String firstName, String lastName, String company, boolean loggedIn, List licenses) {
		this.firstName = firstName == null ? "" : firstName;
		this.lastName = lastName == null ? "" : lastName;
		this.company = company == null ? "" : company;
		this.loggedIn = loggedIn;
		// The list is wrapped, not copied: callers cannot change it through getLicenses, but later
		// changes to the list that was passed in still show through.
		this.licenses = licenses == null ? Collections.emptyList() : Collections.unmodifiableList(licenses);
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompany() {
		return company;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public List getLicenses() {
		return licenses;
	}
}
