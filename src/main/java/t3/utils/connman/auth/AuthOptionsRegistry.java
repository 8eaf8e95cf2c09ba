/*
 * Finds the option appender for a connection's authentication mechanism, keyed by the mechanism's
 * display name.
 */
package t3.utils.connman.auth;

import java.util.HashMap;
import java.util.Map;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;

public class AuthOptionsRegistry {
    /**
     * Filled once in the static block and only read afterwards. Mechanisms with equal display
     * names would overwrite each other's entry.
     */
    private static final Map<String, AuthOptionsAppender> HANDLERS_BY_NAME = new HashMap<>();

    static {
        HANDLERS_BY_NAME.put(AuthMechanism.NONE.getDisplayName(), new NoneOptions());
        HANDLERS_BY_NAME.put(AuthMechanism.SHA1.getDisplayName(), new ScramSha1Options());
        HANDLERS_BY_NAME.put(AuthMechanism.SHA256.getDisplayName(), new ScramSha256Options());
        HANDLERS_BY_NAME.put(AuthMechanism.KERBEROS.getDisplayName(), new KerberosOptions());
        // LDAP maps to the PLAIN appender, because LDAP logins use the driver's PLAIN mechanism.
        HANDLERS_BY_NAME.put(AuthMechanism.LDAP.getDisplayName(), new PlainOptions());
        HANDLERS_BY_NAME.put(AuthMechanism.X509.getDisplayName(), new X509Options());
        HANDLERS_BY_NAME.put(AuthMechanism.MONGODB_AWS.getDisplayName(), new AwsOptions());
        HANDLERS_BY_NAME.put(AuthMechanism.OIDC.getDisplayName(), new OidcOptions());
    }

    public static AuthOptionsAppender getHandler(ConnectionInfo connectionInfo) {
        // Returns null when no appender is registered for the mechanism, so callers must check.
        return HANDLERS_BY_NAME.get(connectionInfo.getAuthMechanism().getDisplayName());
    }
}
