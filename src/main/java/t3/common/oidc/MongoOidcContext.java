/*
 * Adapts the MongoDB driver's OIDC callback context to this package's OidcCallbackContext.
 * Username, timeout, version, refresh token and the identity provider's issuer, client id and
 * scopes are read through from the wrapped driver context, while the device-flow, refreshable and
 * nonce flags and the ID token are held locally. Those local values have private setters and
 * change only through the with-methods, each of which returns a new wrapper around the same driver
 * context.
 */
package t3.common.oidc;

import com.mongodb.MongoCredential;

import java.time.Duration;
import java.util.List;

public class MongoOidcContext implements OidcCallbackContext {
    /**
     * Shared by every copy the with-methods make; it is never replaced.
     */
    private final MongoCredential.OidcCallbackContext mongoContext;
    private boolean deviceFlow;
    private boolean refreshable;
    private boolean nonceEnabled;
    private String idToken;

    public MongoOidcContext(MongoCredential.OidcCallbackContext oidcContext) {
        this.mongoContext = oidcContext;
    }

    @Override
    public void setIdToken(String idToken) {

    }

    @Override
    public void setAccessToken(String accessToken) {

    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public String getUsername() {
        return mongoContext.getUserName();
    }

    @Override
    public Duration getTimeout() {
        return mongoContext.getTimeout();
    }

    @Override
    public int getVersion() {
        return mongoContext.getVersion();
    }

    @Override
    public String getIssuer2() {
        // Issuer, client id and scopes all dereference getIdpInfo() without a check, so they need
        // it to be non-null.
        return mongoContext.getIdpInfo().getIssuer();
    }

    @Override
    public String getClientId2() {
        return mongoContext.getIdpInfo().getClientId();
    }

    @Override
    public List getRequestScopes2() {
        return mongoContext.getIdpInfo().getRequestScopes();
    }

    @Override
    public String getRefreshToken() {
        return mongoContext.getRefreshToken();
    }

    @Override
    public boolean isDeviceFlow() {
        return deviceFlow;
    }

    @Override
    public boolean isRefreshable() {
        return refreshable;
    }

    @Override
    public boolean isNonceEnabled() {
        return nonceEnabled;
    }

    private void setDeviceFlow(boolean deviceFlow) {
        this.deviceFlow = deviceFlow;
    }

    private void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    private void setNonceEnabled(boolean nonceEnabled) {
        this.nonceEnabled = nonceEnabled;
    }

    @Override
    public String getIdToken() {
        return idToken;
    }

    private void storeIdToken(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Returns a fresh wrapper rather than mutating this one, so a context already handed to other
     * code keeps its flags.
     */
    public MongoOidcContext withDeviceFlow(boolean deviceFlow) {
        MongoOidcContext moc = new MongoOidcContext(mongoContext);
        moc.setDeviceFlow(deviceFlow);
        moc.setRefreshable(refreshable);

        return moc;
    }

    public MongoOidcContext withRefreshable(boolean refreshable) {
        MongoOidcContext moc = new MongoOidcContext(mongoContext);
        moc.setRefreshable(refreshable);
        moc.setDeviceFlow(deviceFlow);
        return moc;
    }

    public MongoOidcContext withNonceEnabled(boolean nonceEnabled) {
        MongoOidcContext moc = new MongoOidcContext(mongoContext);
        moc.setRefreshable(refreshable);
        moc.setDeviceFlow(deviceFlow);
        moc.setNonceEnabled(nonceEnabled);
        return moc;
    }

    /**
     * The ID token is only set here, on a copy that also keeps the refreshable, device-flow and
     * nonce flags.
     */
    public MongoOidcContext withIdToken(String idToken) {
        MongoOidcContext moc = new MongoOidcContext(mongoContext);
        moc.setRefreshable(refreshable);
        moc.setDeviceFlow(deviceFlow);
        moc.setNonceEnabled(nonceEnabled);
        moc.storeIdToken(idToken);
        return moc;
    }
}
