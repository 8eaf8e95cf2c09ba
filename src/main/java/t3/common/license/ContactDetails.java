/*
 * Mutable holder for a licensee's email, names and creation time, filled through chained setters
 * that each return this. toRequest wraps the current object in a new AccessManagerLicense on every
 * call. The email and name getters are package-private, so only classes in this package can read
 * them.
 */
package t3.common.license;

import java.time.Instant;

/**
 * <p>
 * The contact details for the licensee
 *
 *
 */
public class ContactDetails {

	private String email;
	private String firstName;
	private String lastName;
	private Instant createdAt;

	public ContactDetails() {
	}

	public ContactDetails setEmail(String email) {
		this.email = email;
		return this;
	}

	public ContactDetails setFirstName(String firstName) {
		this.firstName = firstName;
		return this;
	}

	public ContactDetails setLastName(String lastName) {
		this.lastName = lastName;
		return this;
	}

	public ContactDetails setCreatedAt(Instant createdAt) {
		this.createdAt = createdAt;
		return this;
	}

	public Instant getCreatedAt() {
		return createdAt;
	}

	public AccessManagerLicense toRequest() {
		return new AccessManagerLicense(this);
	}

	final String getEmail() {
		return this.email;
	}

	final String getFirstName() {
		return this.firstName;
	}

	final String getLastName() {
		return this.lastName;
	}
}
