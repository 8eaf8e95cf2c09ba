/*
 * Copies AWS authentication from a driver credential into a connection: it sets the mechanism and,
 * when present, the session token.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;

public class AwsApplier implements CredentialApplier {
    @Override
    public void applyCredential(ConnectionInfo targetConnection, MongoCredential sourceCredential) {
        targetConnection.setAuthMechanism(AuthMechanism.MONGODB_AWS);
        String sessionToken = (String) sourceCredential.getMechanismProperty(
            "AWS_SESSION_TOKEN", null);
        // Without a token property, the connection's existing token is left untouched rather than
        // cleared.
        if (sessionToken != null) {
            targetConnection.setAwsSessionToken(sessionToken);
        }
    }
}
