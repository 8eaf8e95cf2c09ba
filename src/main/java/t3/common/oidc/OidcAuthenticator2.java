/*
 * Runs a browser-based OpenID Connect authorization code login with PKCE against the issuer named
 * in an OidcCallbackContext. authenticate fetches the provider's discovery document and starts the
 * local callback server. It then opens the authorization URL in the system browser, waits for the
 * response, checks the returned state, and exchanges the code for tokens, optionally verifying the
 * ID token's nonce. Most protocol failures come back as a TokenResult carrying a message.
 * authenticate never stops the callback server itself: close stops it with a ten-second grace
 * period, and cancel stops it almost at once.
 */
package t3.common.oidc;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.utils.URIBuilder;
import org.apache.logging.log4j.util.Strings;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.auth.flow.PkceChallenge;
import t3.common.auth.model.DiscoveryResult;
import t3.common.auth.model.TokenResult;
import t3.common.oidc.server.AuthorizationServer;
import t3.common.oidc.server.ServerConfig;

/**
 * Performs full OpenID Connect Authorization Code flow with PKCE. <p>
 * Flow: Discovery -> Authorization Code -> Token Exchange
 * Key classes used: {@link AuthorizationServer}, {@link OidcHttpClient}, {@link OidcCallbackContext},
 * {@link NonceValidator}, {@link PkceChallenge}, {@link AuthCodeRequest}, {@link AuthorizationResponse},
 * {@link DiscoveryResult}, {@link TokenResult}
 */
public class OidcAuthenticator2 extends OidcRequestBase implements AutoCloseable {
	private final AuthorizationServer callbackServer;
	private final OidcHttpClient tokenClient;
	private final NonceValidator nonceValidator;

	public OidcAuthenticator2(OidcHttpClient tokenClient, ServerConfig config) {
		this.tokenClient = tokenClient;
		this.callbackServer = new AuthorizationServer(config);
		this.nonceValidator = new NonceValidator();
	}

	/**
	 * Full OIDC Authorization Code with PKCE flow.
	 * Flow: Discovery -> Server start -> Authorization request -> Token exchange -> Nonce validation
	 */
	public TokenResult authenticate(OidcCallbackContext context) throws Exception {
		// 1. Discovery
		DiscoveryResult discovery = fetchProviderConfig(context);
		if (discovery.getException() != null) {
			return new TokenResult(discovery.getException().toString());
		}

		// 2. Auth URL
		List<String> requestScopes2 = context.getRequestScopes2();
		Logger.info("OIDC additional request scopes: " + requestScopes2);
		String scope = buildScope(requestScopes2, discovery);

		callbackServer.start();

		// The redirect URI comes from the callback server's getClientId, and the same value is
		// sent again in the token request.
		String redirectUri = callbackServer.getClientId();
		// The IDP must echo state back exactly; the comparison after the response arrives rejects
		// any callback that carries a different value.
		String state = generateNonce();
		PkceChallenge challenge = PkceChallenge.generate();
		String codeChallenge = challenge.getChallenge();

		String clientId = context.getClientId2();
		String authEndpoint = discovery.getAuthorizationEndpoint();

		URIBuilder builder = new URIBuilder(authEndpoint)
			.addParameter("client_id", clientId)
			.addParameter("scope", scope)
			.addParameter("response_type", "code")
			.addParameter("redirect_uri", redirectUri)
			.addParameter("state", state)
			.addParameter("code_challenge", codeChallenge)
			.addParameter("code_challenge_method", "S256");

		// A nonce is always generated, but it is only sent, and later checked against the ID
		// token, when the context enables it. A provider whose discovery lacks nonce support ends
		// the flow before the browser opens.
		String nonce = generateNonce();
		if (context.isNonceEnabled()) {
			if (!nonceValidator.supportsNonce(discovery)) {
				return new TokenResult("The requested nonce parameter is not supported by the Identity Provider");
			}
			builder.addParameter("nonce", nonce);
		}

		String authUrl = builder.toString();
		Logger.info("OIDC Authorization URL: " + authUrl);
		// Program.launch hands the URL to the platform's default browser, and awaitResponse then
		// blocks until the callback server's future completes or the timeout substitutes an error
		// response.
		Program.launch(authUrl);

		// 3. Response
		AuthorizationResponse response = awaitResponse();

		// The IDP reported an error, or waiting for its response timed out
		if (!Strings.isBlank(response.getError())) {
			return new TokenResult(response.getError() + "\n" + response.getErrorDescription());
		}

		String returnedState = response.getState();
		if (!state.equals(returnedState)) {
			Logger.error("'request state' = [" + state + "] 'response state' from  the IDP = [" + returnedState + "]");
			return new TokenResult("Invalid state");
		}

		String code = response.getCode();

		// 4. Token exchange & Nonce validation
		String tokenEndpoint = discovery.getTokenEndpoint();
		// The PKCE verifier kept from step 2 lets the token endpoint confirm that this client sent
		// the earlier code challenge.
		String codeVerifier = challenge.getVerifier();

		AuthCodeRequest authCodeRequest = new AuthCodeRequest();
		authCodeRequest.setClientId(clientId);
		authCodeRequest.setState(scope);
		authCodeRequest.setRedirectUri(redirectUri);
		authCodeRequest.setCode(code);
		authCodeRequest.setTokenEndpoint(tokenEndpoint);
		authCodeRequest.setCodeVerifier(codeVerifier);

		TokenResult tokenResult = tokenClient.exchangeAuthCode(authCodeRequest);
		if (context.isNonceEnabled() && !nonceValidator.verifyNonce(tokenResult.getIdToken(), nonce)) {
			return new TokenResult("Nonce validation failed");
		}

		return tokenResult;
	}

	private AuthorizationResponse awaitResponse() throws InterruptedException, ExecutionException {
		// On timeout the future completes with this error response, so authenticate reports the
		// timeout through its normal error branch. getTimeout is read as minutes: a value of 5
		// waits 300000 ms.
		AuthorizationResponse onTimeout = AuthorizationResponse.empty().withError("Response from the IDP timed out.");
		long millis = Duration.ofMinutes(callbackServer.getTimeout()).toMillis();
		return (AuthorizationResponse) callbackServer.unsupportedFuture()
			.completeOnTimeout(onTimeout, millis, TimeUnit.MILLISECONDS).get();
	}

	private DiscoveryResult fetchProviderConfig(OidcCallbackContext context) {
		String wellKnownUrl = OidcUrls.wellKnownUrl(context.getIssuer2());
		return tokenClient.fetchDiscovery(wellKnownUrl);
	}

	@Override
	public void close() {
		callbackServer.stop(10L, TimeUnit.SECONDS);
	}

	public void cancel() {
		callbackServer.stop(1L, TimeUnit.MILLISECONDS);
	}
}
