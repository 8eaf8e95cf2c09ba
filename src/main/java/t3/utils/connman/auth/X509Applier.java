/*
 * Marks a connection as using X.509 authentication and switches SSL on.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;

public class X509Applier implements CredentialApplier {
    @Override
    public void applyCredential(ConnectionInfo targetConnection, MongoCredential sourceCredential) {
        targetConnection.setAuthMechanism(AuthMechanism.X509);
        // X.509 authentication relies on a TLS client certificate, so it cannot work without SSL.
        targetConnection.setSslEnabled(true);
    }
}
