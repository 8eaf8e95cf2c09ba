/*
 * Holds the Azure AI settings: an API key kept as a ConfigChange (cipher text plus IV), an
 * endpoint and a deployment name. toMap and fromMap convert them to and from a string map, with
 * the byte arrays Base64-encoded under the "encryptedPassword" and "passwordIv" keys. Several
 * accessors are aliases that route to the same three fields.
 */
package t3.utils.connman.ai;

import com.google.common.base.Strings;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.utils.ai.crypto.ConfigChange;

public class AzureAiConfig {

    private ConfigChange password;
    private String endpoint = "";
    private String deployment = "";

    public AzureAiConfig() {
        // The default key has empty cipher text and a 16-byte IV array, so toMap works even before
        // any key is set.
        this.password = new ConfigChange(new byte[0], new byte[16]);
    }

    public void setPassword(String password) {
        // A null argument throws NullPointerException from toCharArray.
        this.password = new ConfigChange(password.toCharArray());
    }

    public void setEncryptedPassword(ConfigChange change) {
        this.password = change;
    }

    public ConfigChange getPassword() {
        return password;
    }

    /** Same as {@link #getPassword()}. */
    public ConfigChange getKey() {
        return getPassword();
    }

    /** Same as {@link #getPassword()}. */
    public ConfigChange getApiKey() {
        return getPassword();
    }

    /** Same as {@link #setEncryptedPassword(ConfigChange)}. */
    public void setApiKey(ConfigChange change) {
        setEncryptedPassword(change);
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getDeployment() {
        return this.deployment;
    }

    /** Same as {@link #getDeployment()}. */
    public String getDeploymentName() {
        return getDeployment();
    }

    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        // Both parts of the key are Base64-encoded so the map holds only strings; the endpoint and
        // deployment go in as they are, including empty strings.
        map.put("encryptedPassword", Base64.getEncoder().encodeToString(this.password.getCipherText()));
        map.put("passwordIv", Base64.getEncoder().encodeToString(this.password.getIv()));
        map.put("endpoint", this.endpoint);
        map.put("deployment", this.deployment);
        return map;
    }

    public static AzureAiConfig fromMap(Map<String, String> map) {
        var c = map.get("encryptedPassword");
        var iv = map.get("passwordIv");

        var tmp = new AzureAiConfig();
        // The key is restored only when both its parts are present and non-empty; otherwise the
        // default from the constructor stays.
        if (! Strings.isNullOrEmpty(c) && ! Strings.isNullOrEmpty(iv)) {
            var ac = Base64.getDecoder().decode(c);
            var iiv = Base64.getDecoder().decode(iv);
            tmp.setEncryptedPassword(new ConfigChange(ac, iiv));
        }

        var ep = map.get("endpoint");
        // A missing or empty endpoint or deployment keeps the default empty string, so an empty
        // value round-trips unchanged.
        if (! Strings.isNullOrEmpty(ep)) {
            tmp.setEndpoint(ep);
        }

        var dep = map.get("deployment");
        if (! Strings.isNullOrEmpty(dep)) {
            tmp.setDeployment(dep);
        }

        return tmp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        var that = (AzureAiConfig) o;

        // Compares all three fields, with the key compared by ConfigChange's own equals; hashCode
        // uses the same fields so the two stay consistent.
        return new EqualsBuilder().append(password, that.getPassword()).append(endpoint, that.getEndpoint()).append(deployment, that.getDeployment()).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(password).append(endpoint).append(deployment).toHashCode();
    }
}
