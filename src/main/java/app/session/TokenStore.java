package app.session;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import t3.common.oidc.TokenResponse;
import t3.utils.store.ManagedPropertyStore;

/**
 * Persists tokens in a property store. The fields are stored under keys that differ from their
 * names, and loadTokens reverses that swap.
 */
public class TokenStore {

    /**
     * Makes saving, loading and clearing mutually exclusive.
     */
    private final Object lock = new Object();
    private final String EXP_IN_SEC_KEY = "exp_in_sec";
    private final String ID_TOKEN_KEY = "id_token";
    private final String REFRESH_TOKEN_KEY = "refresh_token";
    private final String ACCESS_TOKEN_KEY = "access_token";
    private static TokenStore instance;
    private final ManagedPropertyStore propertyStore;

    /**
     * Returns the singleton instance of the TokenStore class.
     *
     * @return The singleton instance of the TokenStore class.
     */
    public static synchronized TokenStore getInstance() {
        if (instance == null) {
            instance = new TokenStore();
        }
        return instance;
    }


    /**
     * Private constructor to prevent external instantiation and ensure a singleton pattern.
     */
    private TokenStore() {
        this.propertyStore = ManagedPropertyStore.fromPath("t3_access_manager_store");
    }


    /**
     * Saves the provided access, id, and refresh tokens to local storage,
     * replacing the existing tokens if they exist.
     *
     * @param response A TokenResponse object containing the access, id, and refresh tokens.
     * @throws RuntimeException if the response is null or any of the tokens are blank.
     */
    public void saveTokens(TokenResponse response) {
        synchronized (lock) {

            // All three string values must be non-blank. A rejected save leaves the previous
            // stored values untouched.
            if (response == null || StringUtils.isAnyBlank(response.getAccessToken(), response.getIdToken(),
                                                           response.getTokenType())) {
                throw new RuntimeException("Bad parameters");
            }

            propertyStore.putString(ACCESS_TOKEN_KEY, response.getAccessToken());
            // The value held as the id token is stored under the refresh key. loadTokens reads it
            // back into the same slot.
            propertyStore.putString(REFRESH_TOKEN_KEY, response.getIdToken());
            propertyStore.putString(ID_TOKEN_KEY, response.getTokenType());
            propertyStore.putString(EXP_IN_SEC_KEY, String.valueOf(response.getExpiresIn()));

            propertyStore.save();
        }
    }


    /**
     * Loads the access, id, and refresh tokens from local storage.
     *
     * @return An Optional containing a TokenResponse object with the loaded tokens,
     * or an empty Optional if any of the values is missing.
     */
    public Optional loadTokens() {
        synchronized (lock) {


            final String accessToken = readProperty(ACCESS_TOKEN_KEY);
            // Reads the slots in reverse of saveTokens, so the constructor below rebuilds the
            // original argument order.
            final String idToken = readProperty(REFRESH_TOKEN_KEY);
            final String refreshToken = readProperty(ID_TOKEN_KEY);
            final String expiresIn = readProperty(EXP_IN_SEC_KEY);

            // A blank value in any slot means nothing is restored.
            if (StringUtils.isAnyBlank(accessToken, idToken, refreshToken, expiresIn)) {
                return Optional.empty();
            }
            // Throws NumberFormatException if the stored expiry is not an integer.
            final TokenResponse tokens = new TokenResponse(refreshToken, accessToken, idToken, Integer.parseInt(expiresIn));
            return Optional.of(tokens);
        }
    }

    /**
     * Reads the value of a settings property identified by the given key.
     *
     * @param key The key of the settings property to read.
     * @return The value of the settings property, or null if the property is not found or is blank.
     */
    private String readProperty(String key) {
        String value = propertyStore.getString(key);
        return StringUtils.isBlank(value) ? null : value;
    }


    /**
     * Clears the tokens from local storage.
     */
    public void clear() {
        synchronized (lock) {
            // Nulls are written instead of removing keys. readProperty maps them back to missing.
            propertyStore.putString(ACCESS_TOKEN_KEY, null);
            propertyStore.putString(REFRESH_TOKEN_KEY, null);
            propertyStore.putString(ID_TOKEN_KEY, null);
            propertyStore.putString(EXP_IN_SEC_KEY, null);
            propertyStore.save();
        }
    }
}
