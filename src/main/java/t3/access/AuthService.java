package t3.access;

import java.util.concurrent.CompletableFuture;

import t3.common.net.Database;

/**
 * Login and logout contract for a sign-in provider.
 */
public interface AuthService {

    /**
     * The server argument may be ignored by an implementation.
     */
    CompletableFuture loginAsync(Database server);

    void logUserOut();
}
