/*
 * Registered on a MongoCredential as the human OIDC callback. Each driver request builds a
 * MongoOidcContext from the driver's context plus this object's fixed flow and nonce settings,
 * passes it to TokenProvider, and turns the reply into the driver's result type. An error or a
 * missing access token becomes a MongoSecurityException, so the driver sees a failed
 * authentication. The overload that takes a ConnectionInfo also adds allowed hosts, and keeps the
 * plain callback if that step throws.
 */
package t3.common.oidc;

import java.time.Duration;

import com.mongodb.MongoCredential;
import com.mongodb.MongoSecurityException;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionInfo;

/**
 * Joins the MONGODB-OIDC sign-in to the MongoDB driver: when the driver needs a token for a
 * human user, it calls {@link #onRequest}, which signs in at the identity provider the server
 * named (in the browser, or with a device code), or renews the token with the refresh token the
 * driver holds.
 */
public class MongoOidcCallback implements MongoCredential.OidcCallback {

	private final TokenProvider tokenProvider;
	private final boolean deviceFlow;
	private final boolean nonceEnabled;

	/**
	 * @param deviceFlow sign in with a device code instead of the browser redirect
	 * @param nonceEnabled send a nonce and check that the ID token returns it
	 */
	public MongoOidcCallback(boolean deviceFlow, boolean nonceEnabled) {
		// The public constructor gives each callback its own TokenProvider.
		this(new TokenProvider(), deviceFlow, nonceEnabled);
	}

	/**
	 * Package-private so that another TokenProvider can be passed in.
	 */
	MongoOidcCallback(TokenProvider tokenProvider, boolean deviceFlow, boolean nonceEnabled) {
		this.tokenProvider = tokenProvider;
		this.deviceFlow = deviceFlow;
		this.nonceEnabled = nonceEnabled;
	}

	/**
	 * The credential with this callback as its human sign-in.
	 */
	public static MongoCredential applyTo(MongoCredential credential, boolean deviceFlow, boolean nonceEnabled) {
		// withMechanismProperty returns a new credential, so the argument keeps its previous
		// properties.
		return credential.withMechanismProperty(MongoCredential.OIDC_HUMAN_CALLBACK_KEY,
				new MongoOidcCallback(deviceFlow, nonceEnabled));
	}

	/**
	 * The credential with this callback as its human sign-in, allowed to sign in to the
	 * connection's own server (its IP address, or any host of its domain). When the server's host
	 * cannot be told, the driver's own list of allowed hosts stays in force.
	 */
	public static MongoCredential applyTo(MongoCredential credential, ConnectionInfo connectionInfo, boolean deviceFlow,
			boolean nonceEnabled) {
		MongoCredential withCallback = applyTo(credential, deviceFlow, nonceEnabled);
		try {
			return new AllowedHostsResolver().applyAllowedHosts(withCallback, connectionInfo);
		} catch (RuntimeException e) {
			Logger.warn(e, "Using the driver's default hosts for the OIDC sign-in");
			return withCallback;
		}
	}

	/**
	 * Gets the tokens for the driver; the browser flow shows the program's own result pages.
	 *
	 * @throws MongoSecurityException if the sign-in fails
	 */
	@Override
	public MongoCredential.OidcCallbackResult onRequest(MongoCredential.OidcCallbackContext context) {
		MongoOidcContext oidcContext = new MongoOidcContext(context)
				.withDeviceFlow(deviceFlow)
				.withRefreshable(true)
				.withNonceEnabled(nonceEnabled);
		TokenResponse response = tokenProvider.obtainToken(oidcContext);
		// The error check comes first, so a reply that carries both an error and a token still
		// fails.
		if (response.hasError()) {
			throw new MongoSecurityException(null, "OIDC sign-in failed: " + response.getError());
		}
		if (response.getAccessToken() == null) {
			throw new MongoSecurityException(null, "OIDC sign-in failed: the identity provider sent no access token");
		}
		// A negative lifetime is clamped to zero (for example, -1 seconds becomes Duration.ZERO),
		// because Duration.ofSeconds would otherwise accept it.
		Duration expiresIn = Duration.ofSeconds(Math.max(0, response.getExpiresIn()));
		// The refresh token is passed on as the provider returned it, null included.
		return new MongoCredential.OidcCallbackResult(response.getAccessToken(), expiresIn, response.getRefreshToken());
	}
}
