/*
 * Runs the device authorization flow: it fetches the issuer's discovery document, requests a
 * device code, shows the verification URI and user code, then polls the token endpoint until
 * tokens arrive, the IDP sends a non-standard error, or the timeout passes. OidcRequestBase
 * supplies the scope and nonce, OidcHttpClient does the HTTP, and NonceValidator checks the
 * returned ID token when nonce mode is on. Failures it detects come back as TokenResult error
 * messages; exceptions from requestDeviceCode are not caught here and reach the caller.
 */
package t3.common.oidc;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import t3.common.auth.model.AuthError;
import t3.common.auth.model.AuthOutcome;
import t3.common.auth.model.DeviceAuthError;
import t3.common.auth.model.DeviceCodeInfo;
import t3.common.auth.model.DiscoveryResult;
import t3.common.auth.model.TokenResult;

public class DeviceFlowAuthenticator extends OidcRequestBase {
    private final OidcHttpClient oidcClient;
    private final NonceValidator nonceValidator;

    public DeviceFlowAuthenticator(OidcHttpClient oidcClient) {
        this.oidcClient = oidcClient;
        this.nonceValidator = new NonceValidator();
    }

    public TokenResult authenticate(OidcCallbackContext oidcContext) {
        String clientId = oidcContext.getClientId2();
        String issuerUrl = oidcContext.getIssuer2();
        List requestScopes = oidcContext.getRequestScopes2();
        Logger.info("OIDC additional request scopes: " + requestScopes);
        String wellKnownUrl = OidcUrls.wellKnownUrl(issuerUrl);
        // fetchDiscovery does not throw; a failed fetch or parse comes back as a result holding
        // the exception, which is checked next.
        DiscoveryResult discoveryResult = oidcClient.fetchDiscovery(wellKnownUrl);
        if (discoveryResult.getException() != null) {
            return new TokenResult(discoveryResult.getException().toString());
        }
        String scope = buildScope(requestScopes, discoveryResult);

        String deviceAuthEndpoint = discoveryResult.getDeviceAuthorizationEndpoint();
        // requestDeviceCode reads these slots as follows: issuer holds the scope string, audience
        // the device authorization endpoint, and JWKS URI (set below) the nonce.
        OidcClientConfig config = new OidcClientConfig()
            .setClientId(clientId)
            .setIssuer(scope)
            .setAudience(deviceAuthEndpoint);
        // A nonce is generated on every call but is only sent and checked when the context enables
        // it.
        String nonce = generateNonce();
        if (oidcContext.isNonceEnabled()) {
            // Nonce mode needs the discovery document to list "nonce" among its supported claims;
            // otherwise the flow stops before any device code is requested.
            if (nonceValidator.supportsNonce(discoveryResult)) {
                config = config.setJwksUri(nonce);
            } else {
                return new TokenResult("The requested nonce parameter is not supported by the Identity Provider");
            }
        }

        OidcResult deviceCodeResult = oidcClient.requestDeviceCode(config);
        if (deviceCodeResult.isFailure()) {
            // For this call the failure payload is a String message, unlike pollDeviceCode, whose
            // failures carry an AuthOutcome.
            return new TokenResult((String) deviceCodeResult.getFailure());
        }

        DeviceCodeInfo deviceCodeInfo = (DeviceCodeInfo) deviceCodeResult.getSuccess();
        Duration pollInterval = deviceCodeInfo.getPollInterval();

        String deviceCode = deviceCodeInfo.getDeviceCode();
        String tokenEndpoint = discoveryResult.getTokenEndpoint();
        String verificationUri = deviceCodeInfo.getVerificationUri();
        String userCode = deviceCodeInfo.getUserCode();
        AuthDialogController authDialogController = new AuthDialogController();

        // The context names no connection, so the dialog names the identity provider the user signs in to.
        authDialogController.showVerificationDialog(verificationUri, userCode, issuerUrl);

        // The settings timeout counts minutes: a value of 5 gives a 300-second polling window.
        TokenResult tokenResult = pollDeviceToken(clientId, deviceCode, tokenEndpoint, pollInterval, Duration.ofMinutes(OidcServerSettings.getInstance().getTimeout()));
        // pollDeviceToken turns its exceptions into results, so the dialog is closed once polling
        // ends, whatever the outcome.
        authDialogController.closeDialog();

        String idToken = tokenResult.getIdToken();
        // The ID token's nonce claim must equal the one sent with the device code request, or the
        // tokens are discarded.
        if (oidcContext.isNonceEnabled()) {
            boolean verified = nonceValidator.verifyNonce(idToken, nonce);
            if (!verified) {
                return new TokenResult("Nonce validation failed");
            }
        }
        return tokenResult;
    }

    // Polls the token endpoint until the IDP issues the token, reports an unexpected error or the timeout elapses.
    private TokenResult pollDeviceToken(String clientId, String deviceCode,
                                        String tokenEndpoint,
                                        Duration pollInterval, Duration timeout) {
        try {

            long deadline = System.nanoTime() + timeout.toNanos();
            // The first poll waits one interval, since the device flow asks clients to space token
            // requests by the interval the IDP returned.
            TimeUnit.MILLISECONDS.sleep(pollInterval.toMillis());

            while (System.nanoTime() < deadline) {
                OidcResult deviceCodeResult = oidcClient.pollDeviceCode(clientId, deviceCode, tokenEndpoint);
                if (deviceCodeResult.isSuccess()) {
                    return (TokenResult) deviceCodeResult.getSuccess();
                } else {
                    AuthOutcome authOutcome = (AuthOutcome) deviceCodeResult.getFailure();
                    AuthError authError = authOutcome.getError();
                    // Errors flagged as standard keep the loop going; any other error ends polling
                    // with its custom message and the description.
                    if (!authError.isStandard()) {
                        Logger.warn(authError.getCustomMessage());
                        return new TokenResult("Error: " + authError.getCustomMessage() + "\n"
                            + "Error description: " + authOutcome.getErrorDescription());
                    }
                    waitForNextPoll(pollInterval, authError);
                }

            }
        } catch (InterruptedException e) {
            Logger.warn("Operation canceled by user");
            return new TokenResult("Operation canceled by user");
        } catch (Exception e) {
            Logger.error(e);
            return new TokenResult(e.getMessage());
        }

        // Reached only when the deadline passes without a token or a non-standard error.
        return new TokenResult("Response from the IDP timed out.");
    }

    private void waitForNextPoll(Duration pollInterval, AuthError authError) throws InterruptedException {
        if (authError.getErrorType() == DeviceAuthError.AUTHORIZATION_PENDING) {
            Logger.warn("OIDC Device auth flow - AUTHORIZATION_PENDING");
            TimeUnit.MILLISECONDS.sleep(pollInterval.toMillis());

        } else if (authError.getErrorType() == DeviceAuthError.SLOW_DOWN) {
            Logger.warn("OIDC Device auth flow - SLOW_DOWN");
            // SLOW_DOWN adds five seconds to this one wait, so a 5-second interval becomes a
            // 10,000 ms sleep; the stored interval is not raised, so later waits return to the
            // original interval.
            TimeUnit.MILLISECONDS.sleep(pollInterval.toMillis() + TimeUnit.SECONDS.toMillis(5));
        }
    }
}
