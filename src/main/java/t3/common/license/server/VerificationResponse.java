/*
 * Holds one answer from fetchVerificationResponse. That method never builds it with a negative
 * delay, and it uses 2000 ms when the server gives no delay.
 */
package t3.common.license.server;

import t3.common.license.EmailVerificationStatus;

/**
 * The licence server's answer about the account's e-mail verification, with the time to wait
 * before asking again.
 */
public final class VerificationResponse {

	private final EmailVerificationStatus status;
	private final long retryDelay;

	public VerificationResponse(EmailVerificationStatus status, long retryDelay) {
		this.status = status;
		this.retryDelay = retryDelay;
	}

	public EmailVerificationStatus getStatus() {
		return status;
	}

	/**
	 * Milliseconds to wait before the next question.
	 */
	public long getRetryDelay() {
		return retryDelay;
	}
}
