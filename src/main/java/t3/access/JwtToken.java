package t3.access;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.time.Instant;

/**
 * Decodes a token without verifying its signature, so claims are read as they appear in the token.
 */
class JwtToken {
    private final DecodedJWT decodedToken;

    /**
     * The JwtToken class is responsible for decoding and parsing the JWT (JSON Web Token) provided by Access Manager.
     *
     */
    JwtToken(String token) {
        // JWT.decode throws on a malformed token, so every accessor caller can fail at
        // construction.
        decodedToken = JWT.decode(token);
    }


    /**
     * Gets the email address from the JWT token.
     *
     * @return The email address associated with the JWT.
     */
    final String getEmail() {
        // Returns null when the claim is absent.
        return decodedToken.getClaim("email").asString();
    }


    /**
     * Gets the first name from the JWT token.
     *
     * @return The first name associated with the JWT.
     */
    final String getGivenName() {
        return decodedToken.getClaim("given_name").asString();
    }


    /**
     * Gets the last name from the JWT token.
     *
     * @return The last name associated with the JWT.
     */
    final String getFamilyName() {
        return decodedToken.getClaim("family_name").asString();
    }


    /**
     * Gets the expiration time from the JWT token.
     *
     * @return The expiration time associated with the JWT, converted to an Instant object.
     */
    final Instant getExpiresAt() {
        // The exp claim is in epoch seconds. If it is missing, asLong returns null and unboxing
        // throws.
        return Instant.ofEpochSecond(decodedToken.getClaim("exp").asLong());
    }
}
