/*
 * Keeps the signed-in account and its access token in memory and in a property store. The stored
 * pair is loaded once, on first access, and both values are written on sign-in and sign-out.
 * loginAsync runs a LoginFlow and stores its result; logUserOut clears the pair and resets the
 * activation. One lock guards all of this state. The licence server client reads the token through
 * a supplier registered when the single instance is built.
 */
package t3.common.account;

import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags2;
import t3.access.AuthService;
import t3.common.auth.ActivationSession;
import t3.common.auth.DeleteTaskListener;
import t3.common.auth.PanelHost;
import t3.common.auth.flow.LoginFlow;
import t3.common.license.server.LicenseServerClient;
import t3.utils.store.ManagedPropertyStore;

/**
 * Sign-in to the user's account (the licence-manager route): starts the browser sign-in for an
 * activation session, keeps who signed in and the account's access token (which the licence
 * server requests carry), and signs out. Signing in grants nothing by itself: the licence still
 * comes from the licence server.
 */
public final class AccountManager implements AuthService {

	/**
	 * Built when the class loads, which also registers the token supplier.
	 */
	public static final AccountManager INSTANCE = new AccountManager();

	private static final String STORE_PATH = "account_store";
	private static final String EMAIL_KEY = "email";
	private static final String NAME_KEY = "full_name";
	private static final String ACCESS_TOKEN_KEY = "access_token";

	/**
	 * Guards store, accountDetails, accessToken and loaded; every reader and writer of them holds
	 * it.
	 */
	private final Object lock = new Object();
	private ManagedPropertyStore store;
	private AccountDetails accountDetails;
	private String accessToken;
	private boolean loaded;

	private AccountManager() {
		// A method reference, so each request reads the current token instead of a copy taken now.
		LicenseServerClient.setAccountTokenSupplier(this::getAccessToken);
	}

	public static AccountManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the browser sign-in for the session; a code typed into the wizard for the same session
	 * is taken as well, whichever comes first.
	 *
	 * @return completes with the {@link AccountDetails} once signed in, or exceptionally
	 */
	@Override
	public CompletableFuture loginAsync(ActivationSession session) {
		try {
			PanelHost host = PanelHost.fromSettings();
			LoginFlow flow = new LoginFlow(host, host.getRedirectPageUrl(), session);
			// When the flow ends, the account and token are stored before the details are passed
			// on; a result of another type fails the cast, and with it the future.
			CompletableFuture<Object> signedIn = flow.getResult().thenApply(result -> {
				DeleteTaskListener login = (DeleteTaskListener) result;
				remember(login.getAccountDetails(), login.getTokenResult().getAccessToken());
				return login.getAccountDetails();
			});
			flow.startLogin();
			// The wizard cancels what it is handed when the user moves on to type a code; a
			// dependent future keeps that from ending the flow, which still takes the code.
			return signedIn.thenApply(account -> account);
		} catch (Exception e) {
			Logger.warn(e, "Could not start the sign-in");
			// A failure while setting up comes back as a failed future instead of a thrown
			// exception.
			return CompletableFuture.failedFuture(e);
		}
	}

	/**
	 * Forgets the signed-in account and its token, and the usage token the licence server gave
	 * for it.
	 */
	@Override
	public void logUserOut() {
		remember(null, null);
		FeatureFlags2.resetActivation();
	}

	/**
	 * The signed-in account, or null when nobody is signed in.
	 */
	public AccountDetails getAccountDetails() {
		synchronized (lock) {
			load();
			return accountDetails;
		}
	}

	/**
	 * The signed-in account's e-mail address, or an empty text.
	 */
	public String getCurrentUserEmail() {
		AccountDetails details = getAccountDetails();
		return details != null ? details.getEmail() : "";
	}

	public boolean isLoggedIn() {
		return getAccountDetails() != null;
	}

	/**
	 * The account's access token, or null when nobody is signed in.
	 */
	public String getAccessToken() {
		synchronized (lock) {
			load();
			return accessToken;
		}
	}

	private void remember(AccountDetails details, String token) {
		synchronized (lock) {
			load();
			accountDetails = details;
			// A token is kept only together with an account.
			accessToken = details != null ? token : null;
			ManagedPropertyStore properties = store();
			// Without a store, the change lives in memory only.
			if (properties == null) {
				return;
			}
			properties.putString(EMAIL_KEY, details != null ? details.getEmail() : null);
			properties.putString(NAME_KEY, details != null ? details.getFullName() : null);
			properties.putString(ACCESS_TOKEN_KEY, accessToken);
			try {
				properties.save();
			} catch (RuntimeException e) {
				// A failed save is only logged; the in-memory state still holds.
				Logger.warn(e, "Could not save the account");
			}
		}
	}

	private void load() {
		if (loaded) {
			return;
		}
		// Marked loaded before the store is read, so stored values are read at most once, even
		// when the store cannot be opened.
		loaded = true;
		ManagedPropertyStore properties = store();
		if (properties == null) {
			return;
		}
		String email = properties.getString(EMAIL_KEY);
		String token = properties.getString(ACCESS_TOKEN_KEY);
		// Both the e-mail and the token must be non-blank, or nobody counts as signed in; a
		// missing name becomes empty in AccountDetails.
		if (email != null && !email.isBlank() && token != null && !token.isBlank()) {
			accountDetails = new AccountDetails(properties.getString(NAME_KEY), email);
			accessToken = token;
		}
	}

	private ManagedPropertyStore store() {
		// Opened lazily; a failure is logged and returns null, so the next call tries again.
		if (store == null) {
			try {
				store = ManagedPropertyStore.fromPath(STORE_PATH);
			} catch (RuntimeException e) {
				Logger.warn(e, "Could not open the account store");
				return null;
			}
		}
		return store;
	}
}
