/*
 * Chooses how to copy a parsed driver credential onto a connection, keyed by the driver's
 * mechanism names. It works in the opposite direction to AuthOptionsRegistry.
 */
package t3.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;
import com.mongodb.MongoCredential;

import java.util.HashMap;

public class CredentialApplierRegistry {
    private static final HashMap<String, CredentialApplier> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put(AuthenticationMechanism.SCRAM_SHA_1.getMechanismName(), new ScramSha1Applier());
        HANDLERS.put(AuthenticationMechanism.SCRAM_SHA_256.getMechanismName(), new ScramSha256Applier());
        HANDLERS.put(AuthenticationMechanism.MONGODB_X509.getMechanismName(), new X509Applier());
        HANDLERS.put(AuthenticationMechanism.GSSAPI.getMechanismName(), new KerberosApplier());
        HANDLERS.put(AuthenticationMechanism.MONGODB_AWS.getMechanismName(), new AwsApplier());
        // The driver's PLAIN mechanism is stored as LDAP on the connection side, and GSSAPI is
        // stored as Kerberos.
        HANDLERS.put(AuthenticationMechanism.PLAIN.getMechanismName(), new LdapApplier());
        HANDLERS.put(AuthenticationMechanism.MONGODB_OIDC.getMechanismName(), new OidcApplier());
    }

    public static CredentialApplier getApplier(MongoCredential credential) {
        AuthenticationMechanism mechanism = credential.getAuthenticationMechanism();
        // A credential without an explicit mechanism, or with one not registered here, yields
        // null, so callers must handle a missing applier.
        return mechanism == null ? null : HANDLERS.get(mechanism.getMechanismName());
    }
}
