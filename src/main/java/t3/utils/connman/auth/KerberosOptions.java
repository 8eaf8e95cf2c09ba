/*
 * Adds Kerberos connection-string options: the auth source, the GSSAPI mechanism and, when set,
 * the service name.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.ConnectionInfo;

public class KerberosOptions implements AuthOptionsAppender {
    @Override
    public void appendOptions(ConnectionInfo connectionInfo, Set<String> options) {
        options.add("authSource=" + connectionInfo.getAuthSource());
        options.add("authMechanism=" + AuthenticationMechanism.GSSAPI.getMechanismName());

        // Without a configured service name, no gssapiServiceName option is emitted at all.
        if (connectionInfo.hasGssapiServiceName()) {
            options.add("gssapiServiceName=" + connectionInfo.getGssapiServiceName());
        }
    }
}
