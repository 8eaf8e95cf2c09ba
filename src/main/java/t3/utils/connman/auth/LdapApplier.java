/*
 * Marks a connection as LDAP when its driver credential uses PLAIN; nothing else is copied.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;

public class LdapApplier implements CredentialApplier {
    @Override
    public void applyCredential(ConnectionInfo targetConnection, MongoCredential sourceCredential) {
        targetConnection.setAuthMechanism(AuthMechanism.LDAP);
    }
}
