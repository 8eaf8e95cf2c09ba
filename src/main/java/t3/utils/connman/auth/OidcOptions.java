/*
 * Adds the auth source and the OIDC mechanism name as connection-string options; no mechanism
 * properties are added.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionInfo;

public class OidcOptions implements AuthOptionsAppender {
    @Override
    public void appendOptions(ConnectionInfo connectionInfo, Set<String> options) {
        options.add("authSource=" + connectionInfo.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_OIDC.getMechanismName());
    }
}
