/*
 * Performs the HTTP exchanges of the OIDC flows: the device code request and token polling,
 * discovery, refresh and the authorization-code exchange, and also builds the end-session URL.
 * Every request goes through the HttpRequestFactory singleton with getWithParams or get, and JSON
 * bodies are mapped with ConnectionTree.parseJson into response classes whose fields are copied
 * into the auth model types. Error handling differs by method: requestDeviceCode, pollDeviceCode
 * and refreshToken run inside UnsafeCallable, so thrown exceptions leave as RuntimeExceptions,
 * while fetchDiscovery and exchangeAuthCode catch them and return error results, and
 * buildEndSessionUrl rethrows after logging.
 */
package t3.common.oidc;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.utils.URIBuilder;
import org.pmw.tinylog.Logger;

import t3.common.http.HttpRequestFactory;
import t3.common.http.HttpResponse;
import t3.common.auth.model.AuthOutcome;
import t3.common.auth.model.DeviceCodeInfo;
import t3.common.auth.model.DiscoveryResult;
import t3.common.auth.model.TokenResult;
import t3.common.auth.model.json.DeviceCodeResponse;
import t3.common.auth.model.json.DiscoveryDocument;
import t3.common.auth.model.json.ErrorResponse;
import t3.common.auth.model.json.TokenResponse;
import app.utils.ConnectionTree;

public class OidcHttpClient {
    public OidcResult requestDeviceCode(OidcClientConfig config) {
        // A non-200 reply becomes a FailureResult with a String message; a 200 reply becomes a
        // SuccessResult holding a DeviceCodeInfo.
        return (OidcResult) UnsafeCallable.runUnchecked(() -> {

            final Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("client_id", config.getClientId());
            // The scope string and nonce travel in the config's issuer and JWKS URI fields, as
            // DeviceFlowAuthenticator fills them.
            bodyMap.put("scope", config.getIssuer());
            // The nonce parameter is left out unless the caller set one.
            if (config.getJwksUri() != null) {
                bodyMap.put("nonce", config.getJwksUri());
            }
            // The device authorization endpoint comes from the config's audience field; a
            // malformed endpoint throws URISyntaxException inside the wrapper.
            HttpResponse httpResponse = HttpRequestFactory.getInstance().getWithParams(new URI(config.getAudience()), bodyMap).execute();

            if (httpResponse.getStatusCode() != HttpStatus.SC_OK) {
                Logger.error("Response body: " + httpResponse.getBody());
                Logger.error("Status code: " + httpResponse.getStatusCode());

                return new FailureResult("Failed with response: " + httpResponse.getReason());
            }

            // A 200 body that does not parse throws, and that exception leaves wrapped like the
            // transport errors.
            DeviceCodeResponse deviceCodeResponse = (DeviceCodeResponse) ConnectionTree.parseJson(httpResponse.getBody(), DeviceCodeResponse.class);
            return new SuccessResult(DeviceCodeInfo.fromResponse(deviceCodeResponse));
        });
    }

    public OidcResult pollDeviceCode(String clientId, String deviceCode, String tokenEndpoint){
        return (OidcResult) UnsafeCallable.runUnchecked(() -> {

            final Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("client_id", clientId);
            // The standard device-code grant type tells the token endpoint that this is a
            // device-flow poll.
            bodyMap.put("grant_type", "urn:ietf:params:oauth:grant-type:device_code");
            bodyMap.put("device_code", deviceCode);

            HttpResponse httpResponse = HttpRequestFactory.getInstance().getWithParams(new URI(tokenEndpoint), bodyMap).execute();

            // Only 200 carries tokens; every other status, including the pending and slow-down
            // replies the poll loop expects, is parsed as an error body.
            if (httpResponse.getStatusCode() == HttpStatus.SC_OK) {

                TokenResponse tokenResponse = (TokenResponse) ConnectionTree.parseJson(httpResponse.getBody(), TokenResponse.class);

                TokenResult tokenResult = new TokenResult();
                tokenResult.setAccessToken(tokenResponse.getAccessToken());
                tokenResult.setRefreshToken(tokenResponse.getRefreshToken());
                tokenResult.setIdToken(tokenResponse.getIdToken());
                tokenResult.setExpiresIn(tokenResponse.getExpiresIn());
                tokenResult.setExtExpiresIn(tokenResponse.getExtExpiresIn());
                return new SuccessResult(tokenResult);
            } else {
                // Non-200 bodies are taken to be JSON error documents; a body that isn't one
                // throws and is wrapped, which pollDeviceToken catches and reports.
                ErrorResponse errorResponse = (ErrorResponse) ConnectionTree.parseJson(httpResponse.getBody(), ErrorResponse.class);
                AuthOutcome authOutcome = AuthOutcome.fromResponse(errorResponse);
                return new FailureResult(authOutcome);
            }
        });
    }

    /**
     * Fetches the provider configuration from the well-known URL.
     */
    public DiscoveryResult fetchDiscovery(String wellKnownUrl) {
        try {
            HttpResponse httpResponse = HttpRequestFactory.getInstance().get(new URI(wellKnownUrl)).execute();
            // Any non-200 status or exception becomes a DiscoveryResult holding the error, so this
            // method throws no Exception to its caller.
            if (httpResponse.getStatusCode() != HttpStatus.SC_OK) {
                return new DiscoveryResult(new Throwable("Failed with response: " + httpResponse.getReason()));
            }
            DiscoveryDocument discoveryDocument = (DiscoveryDocument) ConnectionTree.parseJson(httpResponse.getBody(), DiscoveryDocument.class);

            DiscoveryResult discoveryResult = new DiscoveryResult();
            discoveryResult.setAuthorizationEndpoint(discoveryDocument.getAuthorizationEndpoint());
            discoveryResult.setDeviceAuthorizationEndpoint(discoveryDocument.getDeviceAuthorizationEndpoint());
            discoveryResult.setTokenEndpoint(discoveryDocument.getTokenEndpoint());
            // Supported scopes and claims feed OidcRequestBase.buildScope and
            // NonceValidator.supportsNonce.
            discoveryResult.setScopesSupported(discoveryDocument.getScopesSupported());
            discoveryResult.setClaimsSupported(discoveryDocument.getClaimsSupported());
            discoveryResult.setEndSessionEndpoint(discoveryDocument.getEndSessionEndpoint());

            return discoveryResult;

        } catch (Exception e) {
            return new DiscoveryResult(e);
        }
    }

    public TokenResult refreshToken(String clientId, String refreshToken, String tokenEndpoint) {
        // Unlike pollDeviceCode, a non-200 reply returns an error TokenResult directly instead of
        // parsing the error body.
        return (TokenResult) UnsafeCallable.runUnchecked(() -> {

            final Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("client_id", clientId);
            bodyMap.put("grant_type", "refresh_token");
            bodyMap.put("refresh_token", refreshToken);

            HttpResponse httpResponse = HttpRequestFactory.getInstance().getWithParams(new URI(tokenEndpoint), bodyMap).execute();

            if (httpResponse.getStatusCode() != HttpStatus.SC_OK) {
                return new TokenResult("Failed with response: " + httpResponse.getReason());
            }

            TokenResponse tokenResponse = (TokenResponse) ConnectionTree.parseJson(httpResponse.getBody(), TokenResponse.class);

            TokenResult tokenResult = new TokenResult();
            tokenResult.setAccessToken(tokenResponse.getAccessToken());
            tokenResult.setRefreshToken(tokenResponse.getRefreshToken());
            tokenResult.setIdToken(tokenResponse.getIdToken());
            tokenResult.setExpiresIn(tokenResponse.getExpiresIn());
            tokenResult.setExtExpiresIn(tokenResponse.getExtExpiresIn());
            return tokenResult;
        });
    }

    /**
     * Exchanges authorization code for tokens using backend HTTP call.
     */
    public TokenResult exchangeAuthCode(AuthCodeRequest authCodeRequest) {
        // All failures, including URI and parse errors, come back as TokenResult error messages;
        // nothing is thrown.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("client_id", authCodeRequest.getClientId());
            params.put("code", authCodeRequest.getCode());
            params.put("redirect_uri", authCodeRequest.getRedirectUri());
            params.put("grant_type", "authorization_code");
            // The PKCE verifier lets the token endpoint confirm that this client started the
            // authorization request.
            params.put("code_verifier", authCodeRequest.getCodeVerifier());
            String tokenEndpoint = authCodeRequest.getTokenEndpoint();
            HttpResponse httpResponse = HttpRequestFactory.getInstance().getWithParams(new URI(tokenEndpoint), params).execute();

            // The reason, body and status are logged separately, but only the reason phrase
            // reaches the returned error.
            if (httpResponse.getStatusCode() != HttpStatus.SC_OK) {
                Logger.error("Failed exchanging Auth code for Token with response: " + httpResponse.getReason());
                Logger.error("Response body: " + httpResponse.getBody());
                Logger.error("Status code: " + httpResponse.getStatusCode());
                return new TokenResult("Failed with response: " + httpResponse.getReason());
            }

            TokenResponse tokenResponse = (TokenResponse) ConnectionTree.parseJson(httpResponse.getBody(), TokenResponse.class);

            TokenResult tokenResult = new TokenResult();
            tokenResult.setAccessToken(tokenResponse.getAccessToken());
            tokenResult.setRefreshToken(tokenResponse.getRefreshToken());
            tokenResult.setIdToken(tokenResponse.getIdToken());
            tokenResult.setExpiresIn(tokenResponse.getExpiresIn());
            tokenResult.setExtExpiresIn(tokenResponse.getExtExpiresIn());
            return tokenResult;
        }
        catch (Exception e) {
            return new TokenResult(e.getMessage());
        }
    }

    public String buildEndSessionUrl(String clientId, String idToken, String endSessionEndpoint) throws Exception {
        try {

            // URIBuilder percent-encodes each added value and keeps any query the endpoint already
            // has, appending client_id and id_token_hint after it.
            String logout = new URIBuilder(endSessionEndpoint)
                .addParameter("client_id", clientId)
                .addParameter("id_token_hint", idToken)
                .toString();

            return logout;
        } catch (Exception e) {
            // The exception is logged here and rethrown unchanged to the caller.
            Logger.error(e);
            throw e;
        }

    }
}
