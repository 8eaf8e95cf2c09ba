/*
 * Holds one recipient e-mail, stripped of surrounding whitespace; toString returns it for lists.
 */
package t3.sharing;

/**
 * A person a resource is sent to by Quick Share, named by e-mail address.
 */
public class ShareRecipient {

	private final String email;

	public ShareRecipient(String email) {
		this.email = email.strip();
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return email;
	}
}
