/*
 * Wraps the HTTP status code returned for a folder permission change, and nothing else.
 */
package t3.common.account.rest;

/**
 * The team-sharing server's answer to a change of a folder's permissions: its HTTP status code.
 */
public class ShareResponse {

	private final int statusCode;

	public ShareResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
