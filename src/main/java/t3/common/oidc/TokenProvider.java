package t3.common.oidc;

import org.pmw.tinylog.Logger;

import t3.common.auth.model.TokenResult;

/**
 * Turns an authenticator TokenResult into a TokenResponse; exceptions become error responses
 * rather than propagating.
 */
public class TokenProvider {

    private final OidcAuthenticator authenticator;

    public TokenProvider() {
        authenticator = new OidcAuthenticator();
    }

    public TokenProvider(OidcAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    /**
     * Obtains tokens for the given context.
     *
     * <p>Tries the refresh token first, if there is one, and falls back to a full authentication.
     *
     * @param oidcContext A MongoDB OIDC context.
     * @return An {@link TokenResponse} with the tokens or the error.
     */
    public TokenResponse obtainToken(MongoOidcContext oidcContext) {

        try {
            String refreshToken = oidcContext.getRefreshToken();
            if (refreshToken != null) {
                TokenResult refreshTokenResult = authenticator.refreshAccessToken(refreshToken, oidcContext);
                // Only a successful refresh returns early; a failed refresh is logged and falls
                // through to a full authentication.
                if(!refreshTokenResult.hasError()) {
                    return new TokenResponse(refreshTokenResult.getIdToken(), refreshTokenResult.getAccessToken(),
                        refreshTokenResult.getRefreshToken(), refreshTokenResult.getExpiresIn());
                }
                Logger.error("Refresh token process finished with error: " + refreshTokenResult.getError());
            }

            // Reached with no refresh token or after a failed refresh, so a stale refresh token
            // costs one extra round trip.
            TokenResult tokenResult = authenticator.authenticate(oidcContext);
            if (tokenResult.hasError()) {
                return new TokenResponse(tokenResult.getError());
            }
            return new TokenResponse(tokenResult.getIdToken(), tokenResult.getAccessToken(),
                tokenResult.getRefreshToken(), tokenResult.getExpiresIn());

        } catch (Exception e) {
            Logger.error(e);
            return new TokenResponse(e.getMessage());
        }
    }

}
