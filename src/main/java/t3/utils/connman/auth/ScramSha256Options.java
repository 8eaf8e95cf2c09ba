/*
 * Adds the auth source and the SCRAM-SHA-256 mechanism as connection-string options; username and
 * password are not added.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionInfo;

public class ScramSha256Options implements AuthOptionsAppender {
    @Override
    public void appendOptions(ConnectionInfo connectionInfo, Set<String> options) {
        options.add("authSource=" + connectionInfo.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.SCRAM_SHA_256.getMechanismName());
    }
}
