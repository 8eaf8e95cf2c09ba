package t3.access;

import java.time.Instant;
import java.util.Optional;

import app.session.TokenStore;
import t3.common.license.License;
import t3.common.license.ContactDetails;
import t3.common.oidc.TokenResponse;

/**
 * Holds the current tokens in memory and mirrors them to TokenStore on demand.
 */
public class Session {

    /**
     * Singleton instance of the Session class.
     */
    public static Session instance;
    private final TokenStore tokenStore;
    private TokenResponse tokens;


    /**
     * Private constructor to prevent direct instantiation. Initializes the TokenStore instance
     * and restores the stored tokens, if any.
     */
    private Session() {
        this.tokenStore = TokenStore.getInstance();
        // Stored tokens are restored only at construction, and they are not persisted again here.
        if (isLoggedOut()) {
            loadStoredTokens().ifPresent(this::setTokens);
        }
    }

    /**
     * Get the singleton instance of the Session class.
     *
     * @return The singleton Session instance.
     */
    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /**
     * Gets the expiration time of the current session's token.
     * If the current user is logged out, returns an empty Optional.
     *
     * @return an Optional containing a TimeWindow object representing the expiration time of the current session's token,
     * or an empty Optional if the user is logged out.
     */
    public Optional getTokenExpiry() {
        if (isLoggedOut()) {
            return Optional.empty();
        }

        final long expiresIn = tokens.getExpiresIn();
        // The window ends at the token's exp claim. Its length comes from expiresIn, for example
        // 3600 gives a window starting 360s before exp.
        return Optional.of(TimeWindow.create(new JwtToken(tokens.getAccessToken()).getExpiresAt(), expiresIn));
    }


    /**
     * Checks whether the current time is past the start of the token's expiry window.
     * If the current user is logged out, returns an empty Optional.
     *
     * @return an Optional containing true if the current time is past the start of the expiry window,
     * or an empty Optional if the user is logged out.
     */
    public Optional<Boolean> isTokenExpired() {
        final Optional tokenExpiry = getTokenExpiry();
        if (tokenExpiry.isEmpty()) {
            return Optional.empty();
        }

        final TimeWindow timeWindow = (TimeWindow) tokenExpiry.get();
        // Reports expired once the window starts, which is ahead of the real exp.
        return Optional.of(Instant.now().isAfter(timeWindow.getWindowStart()));
    }


    public TokenResponse getTokens() {
        return tokens;
    }

    /**
     * Sets the tokens for the current user session.
     *
     * @param response TokenResponse object to be set as the new tokens.
     */
    public void setTokens(TokenResponse response) {
        this.tokens = response;
    }

    /**
     * Persist the tokens in the token store.
     */
    public void persistTokens() {
        tokenStore.saveTokens(tokens);
    }

    /**
     * Returns the user information associated with the current session token, if any.
     *
     * @return A License object containing the user information, or License.EMPTY if the user is not logged in.
     */
    public License getUserInfo() {
        if (isLoggedOut()) {
            return License.EMPTY;
        }

        final JwtToken jwt = new JwtToken(tokens.getAccessToken());
        final String email = jwt.getEmail();
        final String firstName = jwt.getGivenName();
        final String lastName = jwt.getFamilyName();
        // Names missing from the token stay null on the returned contact details.
        return new ContactDetails().setEmail(email).setFirstName(firstName).setLastName(lastName).toRequest();
    }


    /**
     * Returns The tokens stored in the token store, or Optional.empty() if the tokens are not found.
     */
    private Optional<TokenResponse> loadStoredTokens() {
        return tokenStore.loadTokens();
    }


    /**
     * Returns the email address associated with the current session token, if any.
     *
     * @return The email address associated with the current session token, or an empty string if no token is found.
     */
    public String getEmail() {
        if (isLoggedOut()) {
            return "";
        }
        return new JwtToken(tokens.getAccessToken()).getEmail();
    }


    /**
     * Returns the full name associated with the current session token, if any.
     *
     * @return The full name associated with the current session token, or an empty string if no token is found.
     */
    public String getFullName() {
        if (isLoggedOut()) {
            return "";
        }
        final JwtToken jwt = new JwtToken(tokens.getAccessToken());
        // A missing claim prints as "null" in the joined name.
        return jwt.getGivenName() + " " + jwt.getFamilyName();
    }


    /**
     * Checks if the session has no usable tokens.
     *
     * @return True if there are no tokens or the tokens carry an error, false otherwise.
     */
    public boolean isLoggedOut() {
        // A response that carries an error counts as logged out even though it is stored.
        return tokens == null || tokens.hasError();
    }

    /**
     * Clears the session tokens and the tokens stored in the token store.
     */
    public void clear() {
        // Clears memory first, then the persisted store.
        tokens = null;
        tokenStore.clear();
    }

}
