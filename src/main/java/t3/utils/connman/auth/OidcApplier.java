/*
 * Marks a connection as OIDC from a driver credential; no mechanism properties are copied.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;

public class OidcApplier implements CredentialApplier {
    @Override
    public void applyCredential(ConnectionInfo targetConnection, MongoCredential sourceCredential) {
        targetConnection.setAuthMechanism(AuthMechanism.OIDC);
    }
}
