/*
 * Chooses between the device flow (DeviceFlowAuthenticator) and the browser flow
 * (OidcAuthenticator2) for authentication, renews tokens against the discovered token endpoint,
 * and opens the provider's end-session URL in the system browser for logout. One OidcHttpClient
 * per instance is shared by every flow it starts. Each public method catches its exceptions and
 * reports them in the returned value, so callers see errors only as TokenResult or AuthOutcome
 * results.
 */
package t3.common.oidc;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import app.session.SessionSettings;
import t3.common.auth.model.DiscoveryResult;
import t3.common.auth.model.TokenResult;

/**
 * Runs the OIDC authentication, the token refresh and the logout.
 */
public class OidcAuthenticator {

    private final OidcHttpClient oidcClient = new OidcHttpClient();

    public TokenResult authenticate(OidcCallbackContext oidcContext) {

        try {
            if (oidcContext == null) {
                // With a null context the message always ends in "null"; the check runs before any
                // context method is called.
                return new TokenResult("Not valid OidcCallbackContext: " + oidcContext);
            }
            boolean deviceFlow = oidcContext.isDeviceFlow();
            if (deviceFlow) {
                DeviceFlowAuthenticator deviceFlowAuthenticator = new DeviceFlowAuthenticator(oidcClient);
                return deviceFlowAuthenticator.authenticate(oidcContext);
            }

            OidcServerSettings currentContextSettings = OidcServerSettings.getInstance();
            // The shared OidcServerSettings singleton is marked authenticated according to whether
            // the context is refreshable before the browser flow is given the settings; the device
            // flow returns earlier and leaves it untouched.
            currentContextSettings.setAuthenticated(oidcContext.isRefreshable());
            // try-with-resources closes the browser-flow authenticator whether it returns or
            // throws.
            try(OidcAuthenticator2 oidcAuthenticator = new OidcAuthenticator2(oidcClient, currentContextSettings)){
                return oidcAuthenticator.authenticate(oidcContext);
            }
        } catch (Exception e) {
            Logger.error(e);
            return new TokenResult(e.getMessage());
        }
    }


    public TokenResult refreshAccessToken(String refreshToken, OidcCallbackContext oidcContext) {
        try {
            if (oidcContext == null) {
                return new TokenResult("Not valid OidcCallbackContext: " + oidcContext);
            }

            String clientId = oidcContext.getClientId2();
            String issuerUrl = oidcContext.getIssuer2();
            String wellKnownUrl = OidcUrls.wellKnownUrl(issuerUrl);
            // Discovery is fetched on every refresh, so a changed token endpoint is picked up
            // without a restart.
            DiscoveryResult discoveryResult = oidcClient.fetchDiscovery(wellKnownUrl);
            if (discoveryResult.getException() != null) {
                return new TokenResult(discoveryResult.getException().toString());
            }

            // refreshToken wraps network and parsing exceptions in a RuntimeException, which the
            // catch below turns into an error result.
            return oidcClient.refreshToken(clientId, refreshToken, discoveryResult.getTokenEndpoint());
        }
        catch (Exception e) {
            Logger.error(e);
            return new TokenResult(e.getMessage());
        }
    }

    /**
     * Initiates the OIDC logout process by retrieving provider-specific details from the
     * discovery endpoint, attempting to launch the logout URL, and handling any exceptions.
     *
     * @param oidcContext The OIDC authentication context containing session details.
     * @return AuthOutcome indicating success or failure.
     */
    public AuthOutcome logout(SessionSettings oidcContext) {
        try {
            // Logout needs a stored access token, because it becomes part of the end-session URL.
            if (oidcContext == null || oidcContext.getAccessToken() == null) {
                return new AuthOutcome(new Exception("Not valid OidcCallbackContext"));
            }

            String issuerUrl = oidcContext.getIssuer2();
            String clientId = oidcContext.getClientId2();
            String accessToken = oidcContext.getAccessToken();
            String wellKnownUrl = OidcUrls.wellKnownUrl(issuerUrl);

            DiscoveryResult discoveryResult = oidcClient.fetchDiscovery(wellKnownUrl);
            if (discoveryResult.getException() != null) {
                return new AuthOutcome(discoveryResult.getException());
            }

            String endSessionEndpoint = discoveryResult.getEndSessionEndpoint();
            if (StringUtils.isBlank(endSessionEndpoint)) {
                return new AuthOutcome(new Exception("Unknown endSessionEndpoint"));
            }

            String logoutUrl = oidcClient.buildEndSessionUrl(clientId, accessToken, endSessionEndpoint);
            // SWT hands the URL to the desktop's default handler; success is reported as soon as
            // the launch call returns.
            Program.launch(logoutUrl);

            return new AuthOutcome(true);

        } catch (Exception e) {
            return new AuthOutcome(e);
        }
    }

}
