/*
 * Helpers shared by request builders: composing the scope string from the provider's supported
 * scopes and the caller's extra scopes, and creating a random nonce.
 */
package t3.common.oidc;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.pmw.tinylog.Logger;

import t3.common.auth.model.DiscoveryResult;

public abstract class OidcRequestBase{

    public String buildScope(List requestScopes, DiscoveryResult discoveryResult) {
        // requestScopes and the supported-scopes array must be non-null, since HashSet and List.of
        // reject null; List.of also rejects null elements.
        Set<String> additionalScopes = new HashSet<>(requestScopes);
        List<String> supportedScopes = List.of(discoveryResult.getScopesSupported());

        Set<String> detectedScopes = new HashSet<>();

        // Default scopes are added when the IDP supports them or lists no supported scopes at all
        if (supportedScopes.contains("openid") || supportedScopes.isEmpty()) {
            detectedScopes.add("openid");
        }

        if (supportedScopes.contains("offline_access") || supportedScopes.isEmpty()) {
            detectedScopes.add("offline_access");
        }

        if (supportedScopes.contains("profile") || supportedScopes.isEmpty()) {
            detectedScopes.add("profile");
        }

        // Duplicates collapse in the set, and the join order follows HashSet iteration, so it is
        // unspecified. With supported [openid, email] and requested [api], the result holds only
        // openid and api.
        detectedScopes.addAll(additionalScopes);

        String scope = String.join(" ", detectedScopes);
        Logger.info("OIDC scope attached to URL: " + scope);
        return scope;
    }

    public String generateNonce() {
        // 32 random bytes encode to 43 URL-safe Base64 characters, without padding.
        byte[] nonceBytes = new byte[32];
        new SecureRandom().nextBytes(nonceBytes);
        return Base64.encodeBase64URLSafeString(nonceBytes);
    }
}
