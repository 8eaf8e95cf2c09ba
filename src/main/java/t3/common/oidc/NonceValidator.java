/*
 * Decodes an ID token's nonce claim and compares it with the value sent in the request, and tells
 * from a discovery result whether the provider lists the nonce claim.
 */
package t3.common.oidc;

import com.auth0.jwt.JWT;

import org.pmw.tinylog.Logger;

import t3.common.auth.model.DiscoveryResult;

public class NonceValidator {
    public boolean verifyNonce(String idToken, String nonce) {
        String responseNonce = extractNonce(idToken);
        if (responseNonce != null) {
            // Matches only on exact string equality with a present claim; the request nonce must
            // be non-null, because equals is called on it.
            if (nonce.equals(responseNonce)) {
                return true;
            }
        }
        Logger.error("'request nonce' = [" + nonce + "] 'response nonce' from  the IDP = [" + responseNonce + "]");
        return false;
    }

    private String extractNonce(String idToken) {
        try {
            // JWT.decode parses without checking the signature; any decoding exception yields
            // null, so verification then fails.
            return JWT.decode(idToken).getClaim("nonce").asString();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public boolean supportsNonce(DiscoveryResult discoveryResult) {
        return discoveryResult.supportsClaim("nonce");
    }
}
