/*
 * Carries the immutable fields that LicenseServerClient.activate turns into a JSON body. The names
 * are optional, and when null they are left out of that body entirely.
 */
package t3.common.license.server;

/**
 * A request to attach a licence (by its id and issuer signature) to the signed-in account.
 */
public final class ActivationRequest {

	private final String email;
	private final String licenseId;
	private final String signature;
	private final String firstName;
	private final String lastName;

	public ActivationRequest(String email, String licenseId, String signature) {
		// Leaves both names null, so the activation body holds only email, licenseId and
		// signature.
		this(email, licenseId, signature, null, null);
	}

	/**
	 * With the licensee's name as entered, for the licence record.
	 */
	public ActivationRequest(String email, String licenseId, String signature, String firstName, String lastName) {
		this.email = email;
		this.licenseId = licenseId;
		this.signature = signature;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * The licensee's first name, or null when not given.
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * The licensee's last name, or null when not given.
	 */
	public String getLastName() {
		return lastName;
	}
}
