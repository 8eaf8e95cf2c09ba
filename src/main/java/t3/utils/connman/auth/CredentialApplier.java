/*
 * Contract for transferring a driver credential's mechanism and settings onto a connection's
 * fields.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.ConnectionInfo;

public interface CredentialApplier {
    void applyCredential(ConnectionInfo targetConnection, MongoCredential sourceCredential);
}
