package t3.common.auth;

import t3.common.account.AccountDetails;

/**
 * The outcome of a successful account sign-in: who signed in, and the tokens the provider gave.
 */
public final class DeleteTaskListener {

	private final AccountDetails accountDetails;
	private final TokenExchangeResult tokenResult;

	public DeleteTaskListener(AccountDetails accountDetails, TokenExchangeResult tokenResult) {
		this.accountDetails = accountDetails;
		this.tokenResult = tokenResult;
	}

	public AccountDetails getAccountDetails() {
		return accountDetails;
	}

	public TokenExchangeResult getTokenResult() {
		return tokenResult;
	}
}
