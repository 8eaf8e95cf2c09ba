/*
 * Holds one provider's credential as a ConfigChange and converts it to and from a string map.
 * fromMap reads Base64 text under "encryptedPassword" and "iv", and toMap writes the key's
 * encrypted bytes and IV back under the same two names, so a map from toMap can be read by
 * fromMap. Equality and hashing depend only on the key.
 */
package t3.utils.connman.ai;

import com.google.common.base.Strings;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.utils.ai.crypto.ConfigChange;

public class AiProviderSettings {
	protected ConfigChange key;

	public AiProviderSettings() {
		byte[] iv = new byte[16];
		// Starts with an empty byte array and a 16-byte IV array, so toMap and equals always have
		// a key to read even when nothing was loaded.
		setKey(new ConfigChange(new byte[0], iv));
	}

	public static AiProviderSettings fromMap(Map map) {
		String encPassword = (String) map.get("encryptedPassword");
		String iv = (String) map.get("iv");
		AiProviderSettings result = new AiProviderSettings();

		// If either value is null or empty, the constructor's default key is kept; the bytes below
		// are only Base64-decoded, not decrypted.
		if (!Strings.isNullOrEmpty(encPassword) && !Strings.isNullOrEmpty(iv)) {
			byte[] decryptedPassword = Base64.getDecoder().decode(encPassword);
			byte[] decodedIV = Base64.getDecoder().decode(iv);
			result.setKey(new ConfigChange(decryptedPassword, decodedIV));
		}

		return result;
	}

	public void setPassword(String stringPassword) {
		key = new ConfigChange(stringPassword.toCharArray());
	}

	public void setKey(ConfigChange newKey) {
		this.key = newKey;
	}

	public ConfigChange getKey() {
		return key;
	}

	/** Same as {@link #getKey()}. */
	public ConfigChange getApiKey() {
		return getKey();
	}

	/** Same as {@link #setKey(ConfigChange)}. */
	public void setApiKey(ConfigChange newKey) {
		setKey(newKey);
	}

	public Map toMap() {
		Map result = new HashMap<String, String>();
		byte[] encryptedPassword = this.key.getEncrypted();
		byte[] iv = this.key.getIv();
		String encPasswordStr = Base64.getEncoder().encodeToString(encryptedPassword);
		String ivStr = Base64.getEncoder().encodeToString(iv);

		result.put("encryptedPassword", encPasswordStr);
		result.put("iv", ivStr);

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		AiProviderSettings that = (AiProviderSettings) obj;
		return new EqualsBuilder()
				.append(key, that.getKey())
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.append(key)
				.toHashCode();
	}

}
