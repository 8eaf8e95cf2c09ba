/*
 * Contract for adding one authentication mechanism's connection-string options to a shared set of
 * key=value strings.
 */
package t3.utils.connman.auth;

import java.util.Set;

import app.utils.connman.ConnectionInfo;

public interface AuthOptionsAppender {
    void appendOptions(ConnectionInfo connectionInfo, Set<String> options);
}
