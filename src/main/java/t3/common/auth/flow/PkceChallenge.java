/*
 * Holds one random PKCE verifier and derives its S256 challenge from it.
 */
package t3.common.auth.flow;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class PkceChallenge {

    private final String verifier;

    private PkceChallenge(String verifier) {
        this.verifier = verifier;
    }

    public static PkceChallenge generate() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        // 32 random bytes give a 43-character URL-safe Base64 verifier without padding.
        String value = Base64.encodeBase64URLSafeString(bytes);
        return new PkceChallenge(value);
    }

    public String getVerifier() {
        return verifier;
    }

    public String getChallenge() {
        // Recomputed on each call as SHA-256 of the verifier's UTF-8 bytes, encoded the same way.
        return Base64.encodeBase64URLSafeString(DigestUtils.sha256(verifier));
    }

}
