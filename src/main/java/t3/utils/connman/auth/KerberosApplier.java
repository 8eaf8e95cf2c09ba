/*
 * Copies Kerberos settings from a driver credential: it sets the mechanism and the GSSAPI service
 * name.
 */
package t3.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;

public class KerberosApplier implements CredentialApplier {
    @Override
    public void applyCredential(ConnectionInfo targetConnection, MongoCredential sourceCredential) {
        targetConnection.setAuthMechanism(AuthMechanism.KERBEROS);
        // When the service_name property is missing, the connection's default is used instead, so
        // the field is set in every case.
        String serviceName = (String) sourceCredential.getMechanismProperty("service_name", ConnectionInfo.getDefaultGssapiServiceName());
        targetConnection.setGssapiServiceName(serviceName);
    }
}
