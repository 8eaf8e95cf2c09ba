package t3.common.license;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.Certificate3T;
import t3.utils.store.ManagedPropertyStore;

/**
 * Persistence of usage token information
 */
public class LicenseStore {

    private static final String usageTokenKey = "usage_token";
    private static final String certificateChainKey = "certificate_chain";
    private static final String lastRefreshAttemptKey = "last_refresh_attempt";

    private static LicenseStore instance;

    private final ManagedPropertyStore propertyStore;

    /**
     * Static, so isVerified reflects the last refresh by whichever instance ran it, without
     * needing getInstance.
     */
    private static boolean verified = false;

    /**
     * Lazily created under the class lock, so only one store over "usage_token_store" exists per
     * class loader.
     */
    public static synchronized LicenseStore getInstance() {
        if(instance == null) {
            instance = new LicenseStore(ManagedPropertyStore.fromPath("usage_token_store"));
        }
        return instance;
    }

    private LicenseStore(ManagedPropertyStore propertyStore) {
        this.propertyStore = propertyStore;
        // Loads and verifies any stored token at startup so isVerified is correct before the first
        // save.
        refreshVerifiedState();
    }

    /**
     * Retrieve a usage token from the store
     * @return the usage token or null if no valid token is stored
     */
    public LicenseToken loadToken(){
        String serialisedToken = propertyStore.getProperty(usageTokenKey, null);
        String serialisedCertificates = propertyStore.getProperty(certificateChainKey, null);
        // Both the token and its chain must be present; either one missing means no usable token.
        if(StringUtils.isBlank(serialisedToken) || StringUtils.isBlank(serialisedCertificates)) {
            return null;
        }
        try {
            var certificate = Certificate3T.fromBase64Encoded(serialisedToken);
            var certificateChain = new HashSet<Certificate3T>();
            // The chain is a ";" joined list of base64 certificates, the same form saveToken
            // writes; duplicates collapse in the set.
            for(String encodedCertificate : serialisedCertificates.split(";")) {
                certificateChain.add(Certificate3T.fromBase64Encoded(encodedCertificate));
            }
            var token = new LicenseToken(certificate, certificateChain);
            // A token that fails verification is treated like a missing one: logged and null
            // returned.
            LicenseVerifier.verify(token);
            return token;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Save a usage token in the store
     * @param token the usage token
     */
    public void saveToken(LicenseToken token) {
        try {
            if(token == null) {
                // A null token clears both keys so loadToken later returns null.
                propertyStore.putString(usageTokenKey, null);
                propertyStore.putString(certificateChainKey, null);
            } else {
                String token64 = token.getCertificate().encodeBase64();
                var certificateChain = new ArrayList<String>();
                for(Certificate3T cert : token.getCertificates()) {
                    certificateChain.add(cert.encodeBase64());
                }
                String certificateChain64 = String.join(";", certificateChain);
                propertyStore.putString(usageTokenKey, token64);
                propertyStore.putString(certificateChainKey, certificateChain64);
            }
            propertyStore.save();
        } catch (Exception e) {
            Logger.error(e);
        }
        // Runs even if saving failed, so the verified flag follows whatever is now in the store.
        refreshVerifiedState();
    }

    /**
     * Retrieve the time of the last usage token refresh attempt from the store
     * @return the time of the last refresh attempt or null if there has been none
     */
    public Instant getLastRefreshAttempt(){
        String strtime = propertyStore.getProperty(lastRefreshAttemptKey, null);
        if(strtime == null) {
            return null;
        }
        // Expects the ISO-8601 form written by Instant.toString; other text throws
        // DateTimeParseException.
        return Instant.parse(strtime);
    }

    /**
     * Save the time of a usage token refresh attempt in the store
     * @param time the time of the refresh attempt
     */
    public void setLastRefreshAttempt(Instant time) {
        if(time == null) {
            propertyStore.putString(lastRefreshAttemptKey, null);
        } else {
            propertyStore.putString(lastRefreshAttemptKey, time.toString());
        }
        propertyStore.save();
    }

    private void refreshVerifiedState() {
        var token = loadToken();
        // Only a stored, verified token whose email status is VERIFIED sets the flag; any failure
        // leaves it false.
        verified = token != null && token.getEmailVerificationStatus() == EmailVerificationStatus.VERIFIED;
    }

    public static boolean isVerified() {
        return verified;
    }
}
