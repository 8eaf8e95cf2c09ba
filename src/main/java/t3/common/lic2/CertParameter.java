/*
 * Lists the licence fields and gives each a fixed OID, computed in the constructor from the
 * constant's name. Certificate3T uses that OID to find the field's extension. Renaming a constant
 * changes its OID, so the renamed constant no longer matches existing certificates.
 */
package t3.common.lic2;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The licence fields a licence token certificate carries, each as a certificate extension with
 * a text value. The extension of a field is identified by an OID under the 2.25 (UUID) arc,
 * derived from the field name.
 */
public enum CertParameter {

	HAS_LICENSE,
	USAGE_GRANTED,
	USAGE_DENIED_REASON,
	LICENSE_ID,
	EDITION_V1,
	IS_NON_COMMERCIAL,
	IS_EDUCATIONAL,
	IS_PROJECT_LICENSE,
	IS_PROOF_OF_CONCEPT,
	TOKEN_EXPIRES,
	REFRESH_AFTER,
	WARN_USER_AFTER,
	IS_AUTO_RENEWING,
	IS_CONTACTDETAILS_NEEDED,
	LICENSE_EXPIRES,
	EMAIL_ADDRESS_VERIFICATION_STATUS,
	IS_TEAM_SHARING_ENABLED,
	TOTAL_MACHINE_SLOTS,
	TAKEN_MACHINE_SLOTS,
	ENABLED_FEATURES,
	FIRST_NAME,
	LAST_NAME;

	/**
	 * Computed once per constant when the enum is loaded.
	 */
	private final String oid;

	CertParameter() {
		// A name-based (MD5, version 3) UUID of the prefix plus the constant name, so every run
		// and every JVM gets the same value.
		UUID uuid = UUID.nameUUIDFromBytes(("license-token-field:" + name()).getBytes(StandardCharsets.UTF_8));
		ByteBuffer bytes = ByteBuffer.allocate(16);
		bytes.putLong(uuid.getMostSignificantBits());
		bytes.putLong(uuid.getLeastSignificantBits());
		// The 16 bytes are read as an unsigned big-endian number and written in decimal. Signum 1
		// keeps the number positive even when the top bit is set, since the 2.25 arc takes a
		// non-negative integer.
		this.oid = "2.25." + new BigInteger(1, bytes.array());
	}

	/**
	 * The object identifier of the certificate extension that holds this field.
	 */
	public String getOid() {
		return oid;
	}
}
