/*
 * Adds the auth source and the PLAIN mechanism as connection-string options; AuthOptionsRegistry
 * uses this class for LDAP.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionInfo;

public class PlainOptions implements AuthOptionsAppender {
    @Override
    public void appendOptions(ConnectionInfo connectionInfo, Set<String> options) {
        options.add("authSource=" + connectionInfo.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.PLAIN.getMechanismName());
    }
}
