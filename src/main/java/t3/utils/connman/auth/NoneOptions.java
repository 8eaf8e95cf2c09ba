package t3.utils.connman.auth;

import java.util.Set;

import app.utils.connman.ConnectionInfo;

/**
 * Auth options for no authentication (NONE mechanism).
 * Adds nothing since no additional authentication parameters are needed.
 */
public class NoneOptions implements AuthOptionsAppender {
    /**
     * Leaves the set untouched, so no authSource or authMechanism is emitted.
     */
    @Override
    public void appendOptions(ConnectionInfo connectionInfo, Set<String> options) {
        // No options needed for NONE authentication
    }
}
