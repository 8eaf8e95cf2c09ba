/*
 * Stores legacy keys as text in a property-file store that is opened lazily, and turns them into
 * License objects by decoding, checking the format, verifying the signature and mapping the "type"
 * field to ExpiringLicense or SubscriptionLicense. Every read goes through parseLicense again, so
 * a stored key is verified each time. On the read path, any failure becomes NO_LICENSE with a
 * warning instead of an exception. Writes save the whole store, and the trial-deactivated flag,
 * kept beside the keys, is passed into each subscription licence that is built.
 */
package t3.common.license;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.Edition;
import app.utils.FeatureFlags2;
import t3.common.license.standard.ExpiringLicense;
import t3.common.license.subscription.SubscriptionLicense;
import t3.common.licensing.keys.LicenseKeyParser;
import t3.utils.store.ManagedPropertyStore;

/**
 * Reads and stores legacy licence keys. A key is a block of base64 text between "---" marker
 * lines; it decodes to "name=value" lines, the last being "signature=" with the issuer's
 * signature of the lines before it. A key is verified every time it is read, against the
 * issuer's keys in {@link RootCertificates}; a key that does not verify is never a licence.
 * Two keys are kept: the current licence and a pending subscription (e.g. a trial).
 */
public class LicenseReader {

	/** The newest key format this version reads. */
	static final int SUPPORTED_FORMAT = 1;

	/**
	 * The property names in the store: two key slots, and the flag that isTrialDeactivated reads.
	 */
	private static final String CURRENT_KEY = "license_key";
	private static final String PENDING_KEY = "pending_license_key";
	private static final String TRIAL_DEACTIVATED = "trial_deactivated";

	/**
	 * Static and created on first use by store(), so all reader instances share one store.
	 */
	private static ManagedPropertyStore store;

	/**
	 * Synchronized, so concurrent first calls still create only one store.
	 */
	private static synchronized ManagedPropertyStore store() {
		if (store == null) {
			store = ManagedPropertyStore.fromFile(AppPaths.resolve("license_key_store").toFile());
		}
		return store;
	}

	/**
	 * The licence of the stored key, or {@link License#NO_LICENSE} when there is none or it does
	 * not verify.
	 */
	public License readCurrentLicense() {
		return readStored(CURRENT_KEY);
	}

	/**
	 * The pending subscription of the stored key, or {@link License#NO_LICENSE}.
	 */
	public License readPendingLicense() {
		return readStored(PENDING_KEY);
	}

	/**
	 * The pending subscription if there is one, otherwise the current licence.
	 */
	public License readLicense() {
		License pending = readPendingLicense();
		// The pending slot wins whenever it holds a key that verifies. For example, a stored trial
		// together with a standard key returns the trial.
		return pending.isNone() ? readCurrentLicense() : pending;
	}

	/**
	 * Reads and verifies a key.
	 *
	 * @throws SecurityException if the key is malformed or its signature does not verify
	 * @throws IllegalStateException if the key is in a format only newer versions read
	 */
	public License parseLicense(String text) throws SecurityException {
		LegacyKey key = LegacyKey.decode(text);
		// The format is checked before the signature. A newer format fails with
		// IllegalStateException, while every other problem raises SecurityException.
		if (key.format > SUPPORTED_FORMAT) {
			throw new IllegalStateException("License key format " + key.format + " is not supported by this version");
		}
		key.verify();
		// The trial flag is read from the store at parse time, so changing it affects the next
		// read.
		return key.toLicense(isTrialDeactivated());
	}

	/**
	 * True when the text is a well-formed key in a format only newer versions read.
	 */
	public boolean isNewerKey(String text) {
		try {
			// Only decodes and does not verify the signature; any decoding failure counts as not
			// newer.
			return LegacyKey.decode(text).format > SUPPORTED_FORMAT;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Verifies a key and stores it: a subscription as the pending licence, any other licence as
	 * the current one.
	 *
	 * @throws SecurityException if the key does not verify
	 */
	public void storeKey(String text) throws SecurityException {
		// Parsing first means a key that fails verification, or is too new, throws before anything
		// is stored.
		License license = parseLicense(text);
		// Stores the text as normalised by LicenseKeyParser, the same form that decode reads back.
		String normalised = LicenseKeyParser.parse(text);
		// The slot is chosen by the resulting licence class; storing replaces the earlier key in
		// that slot and leaves the other slot alone.
		store().putString(license instanceof SubscriptionLicense ? PENDING_KEY : CURRENT_KEY, normalised);
		store().save();
	}

	/**
	 * Forgets both stored keys and the trial deactivation.
	 */
	public void reset() {
		store().putString(CURRENT_KEY, null);
		store().putString(PENDING_KEY, null);
		store().putString(TRIAL_DEACTIVATED, null);
		store().save();
	}

	/**
	 * True when the licence is deployed by the organisation's administrator (a licence file is
	 * named by the installation), so the user may not import another.
	 */
	public boolean isManagedByAdmin() {
		String licenseFile = FeatureFlags2.getLicenseFile();
		return licenseFile != null && !licenseFile.isBlank();
	}

	/**
	 * True when the current licence is a commercial licence in force.
	 */
	public boolean isCommercial() {
		License current = readCurrentLicense();
		return current.isActive() && current.isCommercial();
	}

	/**
	 * True when the pending subscription is a trial the user deactivated and may run again.
	 */
	public boolean canActivateTrial() {
		License pending = readPendingLicense();
		return pending instanceof SubscriptionLicense && ((SubscriptionLicense) pending).isDeactivatedTrial();
	}

	/**
	 * Records whether the user has deactivated the pending trial.
	 *
	 * @param deactivated false to run the trial again (until it ends), true to deactivate it
	 */
	public void setTrialEnabled(boolean deactivated) {
		// Stores "true" or null; isTrialDeactivated treats a missing value as false.
		store().putString(TRIAL_DEACTIVATED, deactivated ? "true" : null);
		store().save();
	}

	/**
	 * Same as {@link #setTrialEnabled(boolean)}: false reactivates a deactivated trial.
	 */
	public void setActive(boolean deactivated) {
		setTrialEnabled(deactivated);
	}

	private boolean isTrialDeactivated() {
		// Anything other than "true", ignoring case, reads as not deactivated.
		return Boolean.parseBoolean(store().getProperty(TRIAL_DEACTIVATED, "false"));
	}

	private License readStored(String slot) {
		String text = store().getProperty(slot, null);
		// An empty slot means no licence, and nothing is logged.
		if (text == null || text.isBlank()) {
			return License.NO_LICENSE;
		}
		try {
			return parseLicense(text);
		} catch (RuntimeException e) {
			// Catching RuntimeException covers both SecurityException and IllegalStateException,
			// so a corrupt, altered or too-new key is logged and treated as no licence.
			Logger.warn("The stored license key is not usable: {}", e.getMessage());
			return License.NO_LICENSE;
		}
	}

	/**
	 * A decoded key, before and after verification.
	 */
	private static final class LegacyKey {

		/**
		 * Fields parsed from the signed part only, so nothing after the signature line can add a
		 * field.
		 */
		private final Properties fields;
		/**
		 * The exact UTF-8 bytes that the signature covers.
		 */
		private final byte[] signedData;
		private final byte[] signature;
		/**
		 * The base64 signature text is kept so it can be passed on to the licence constructors.
		 */
		private final String signatureText;
		private final int format;

		private LegacyKey(Properties fields, byte[] signedData, String signatureText, byte[] signature, int format) {
			this.fields = fields;
			this.signedData = signedData;
			this.signatureText = signatureText;
			this.signature = signature;
			this.format = format;
		}

		static LegacyKey decode(String text) {
			// The text is normalised before being split on "\n", so the marker checks see one key
			// per line layout.
			String key = LicenseKeyParser.parse(text);
			String[] lines = key.split("\n");
			// Needs at least a start marker, one body line and an end marker.
			if (lines.length < 3 || !lines[0].startsWith(LicenseKeyParser.MARKER)
					|| !lines[lines.length - 1].startsWith(LicenseKeyParser.MARKER)) {
				throw new SecurityException("The license key has no start or end marker");
			}
			StringBuilder body = new StringBuilder();
			// Body lines are joined without separators; the MIME decoder would skip line breaks
			// anyway.
			for (int i = 1; i < lines.length - 1; i++) {
				body.append(lines[i]);
			}
			final String content;
			try {
				content = new String(Base64.getMimeDecoder().decode(body.toString()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				throw new SecurityException("The license key is not readable", e);
			}
			// Uses the last occurrence, so any earlier "signature=" stays inside the signed part.
			// Because a newline must precede it, a key whose very first line is the signature is
			// refused.
			int split = content.lastIndexOf("\nsignature=");
			if (split < 0) {
				throw new SecurityException("The license key is not signed");
			}
			// For example, content "type=standard\nformat=1\nsignature=S" gives the signed part
			// "type=standard\nformat=1\n", which keeps its trailing newline, and the signature
			// text "S".
			String signed = content.substring(0, split + 1);
			// strip drops the trailing line break and spaces before decoding.
			String signatureText = content.substring(split + "\nsignature=".length()).strip();
			Properties fields = new Properties();
			try {
				fields.load(new StringReader(signed));
				// Uses the basic decoder, so unlike the key body the signature must be one
				// unbroken base64 run. Bad text throws IllegalArgumentException, which becomes
				// SecurityException.
				byte[] signature = Base64.getDecoder().decode(signatureText);
				// A missing or non-numeric format makes parseInt throw NumberFormatException, an
				// IllegalArgumentException, so the key is refused as unreadable.
				int format = Integer.parseInt(fields.getProperty("format", "").strip());
				return new LegacyKey(fields, signed.getBytes(StandardCharsets.UTF_8), signatureText, signature, format);
			} catch (IOException | IllegalArgumentException e) {
				throw new SecurityException("The license key is not readable", e);
			}
		}

		/**
		 * @throws SecurityException unless one of the issuer's keys verifies the signature
		 */
		void verify() {
			// A match with any one issuer key is enough; the keys are tried in the order
			// RootCertificates returns them.
			for (PublicKey issuerKey : RootCertificates.getLegacyKeyVerifiers()) {
				try {
					// The signature algorithm name follows the key; for example, an RSA key gives
					// "SHA256withRSA".
					Signature verifier = Signature.getInstance("SHA256with" + issuerKey.getAlgorithm());
					verifier.initVerify(issuerKey);
					verifier.update(signedData);
					if (verifier.verify(signature)) {
						return;
					}
				} catch (GeneralSecurityException e) {
					// A key that cannot be used is logged at debug level, and the loop moves on to
					// the next one.
					Logger.debug(e, "License key verification with one issuer key failed");
				}
			}
			// Reached when every key fails; an empty key list therefore rejects every licence key.
			throw new SecurityException("The license key signature cannot be verified");
		}

		License toLicense(boolean trialDeactivated) {
			// type and id are required, and field throws SecurityException when either is missing,
			// so the switch never sees null.
			String type = field("type");
			String id = field("id");
			Edition edition = edition("edition");
			switch (type) {
				case "standard": {
					boolean perpetual = flag("perpetual");
					// A perpetual licence is dated by "updatesUntil" and any other by "expires";
					// the flag passed next is the inverse of perpetual.
					LocalDate date = date(perpetual ? "updatesUntil" : "expires");
					// The release date of this version is not recorded, so today stands for it:
					// a perpetual licence covers this version only while its updates period runs.
					return new ExpiringLicense(id, fields.getProperty("holder"), signatureText, edition, date, !perpetual,
							flag("shortTerm"), flag("nonCommercial"), true, LocalDate.now());
				}
				case "subscription": {
					// An absent or blank revertEdition means none; otherwise it must name a valid
					// Edition.
					String revert = fields.getProperty("revertEdition");
					int trialDays;
					try {
						// trialDays defaults to 0 when absent, and a non-numeric value refuses the
						// whole key.
						trialDays = Integer.parseInt(fields.getProperty("trialDays", "0").strip());
					} catch (NumberFormatException e) {
						throw new SecurityException("The license key has an invalid field: trialDays", e);
					}
					return new SubscriptionLicense(id, signatureText, edition,
							revert == null || revert.isBlank() ? null : edition("revertEdition"), date("end"), flag("trial"),
							trialDays, flag("extended"), trialDeactivated);
				}
				default:
					// A kind of key that this version no longer accepts.
					return new ExpiringLicense(id, fields.getProperty("holder"), signatureText, edition, LocalDate.now(),
							true, false, flag("nonCommercial"), false, LocalDate.now());
			}
		}

		private String field(String name) {
			String value = fields.getProperty(name);
			// A blank value counts as missing, and the returned value is stripped.
			if (value == null || value.isBlank()) {
				throw new SecurityException("The license key has no " + name);
			}
			return value.strip();
		}

		private boolean flag(String name) {
			// An absent flag is false; only "true", ignoring case, gives true.
			return Boolean.parseBoolean(fields.getProperty(name, "false").strip());
		}

		private Edition edition(String name) {
			try {
				// valueOf needs the exact constant name, so "PRO" is accepted and "pro" is
				// refused.
				return Edition.valueOf(field(name));
			} catch (IllegalArgumentException e) {
				throw new SecurityException("The license key has an unknown edition", e);
			}
		}

		private LocalDate date(String name) {
			try {
				// Dates must use the ISO year-month-day form; anything else refuses the key.
				return LocalDate.parse(field(name));
			} catch (DateTimeParseException e) {
				throw new SecurityException("The license key has an invalid date: " + name, e);
			}
		}
	}
}
