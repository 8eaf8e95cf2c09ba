/*
 * Declares asynchronous login returning a future and logout returning nothing, both implemented by
 * AccessManagerImpl.
 */
package t3.access;

import java.util.concurrent.CompletableFuture;

import t3.common.auth.ActivationSession;

public interface AuthService {

    CompletableFuture loginAsync(ActivationSession server);

    void logUserOut();
}
