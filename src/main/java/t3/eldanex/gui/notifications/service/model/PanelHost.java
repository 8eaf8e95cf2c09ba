package t3.eldanex.gui.notifications.service.model;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import app.utils.Edition;
import t3.utils.connman.model.ConnectionInfo;

/**
 * One push notification as the notification server sends it, with the rules that say who is to
 * see it. Absent rules do not restrict:
 * <ul>
 * <li>{@code editions}: the editions it is meant for (names of {@link Edition});</li>
 * <li>{@code trial}: {@code true} for trial users only, {@code false} for everyone but them;</li>
 * <li>{@code licensed}: {@code true} for users with an active licence only, {@code false} for
 * users without one only;</li>
 * <li>{@code minVersion}, {@code maxVersion}: the program versions it is meant for (inclusive);</li>
 * <li>{@code validFrom}, {@code validUntil}: ISO-8601 instants bounding when it may be shown;</li>
 * <li>{@code showDuringWizard}: whether it may interrupt an open wizard (not by default).</li>
 * </ul>
 * JSON example: {@code {"id":"…uuid…","title":"…","message":"…","editions":["PRO"]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PanelHost {

	private UUID id;

	private String title;

	private String message;

	private List<Edition> editions;

	private Boolean trial;

	private Boolean licensed;

	private String minVersion;

	private String maxVersion;

	private String validFrom;

	private String validUntil;

	private boolean showDuringWizard;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Edition> getEditions() {
		return editions;
	}

	public void setEditions(List<Edition> editions) {
		this.editions = editions;
	}

	public Boolean getTrial() {
		return trial;
	}

	public void setTrial(Boolean trial) {
		this.trial = trial;
	}

	public Boolean getLicensed() {
		return licensed;
	}

	public void setLicensed(Boolean licensed) {
		this.licensed = licensed;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public String getMaxVersion() {
		return maxVersion;
	}

	public void setMaxVersion(String maxVersion) {
		this.maxVersion = maxVersion;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(String validUntil) {
		this.validUntil = validUntil;
	}

	public boolean isShowDuringWizard() {
		return showDuringWizard;
	}

	public void setShowDuringWizard(boolean showDuringWizard) {
		this.showDuringWizard = showDuringWizard;
	}

	/**
	 * Whether this notification is to be shown now to the given user of the given edition. One
	 * without an id or without text is never shown; an unreadable date counts as not yet/no longer
	 * valid.
	 */
	public boolean isEligible(ConnectionInfo user, Edition edition, boolean wizardOpen) {
		if (id == null || (isBlank(title) && isBlank(message))) {
			return false;
		}
		if (wizardOpen && !showDuringWizard) {
			return false;
		}
		if (editions != null && !editions.isEmpty() && !editions.contains(edition)) {
			return false;
		}
		if (trial != null && (user == null || user.isTrial() != trial)) {
			return false;
		}
		if (licensed != null && (user == null || user.isActive() != licensed)) {
			return false;
		}
		String version = user == null ? null : user.getAppVersion();
		if (!isBlank(minVersion) && (version == null || compareVersions(version, minVersion) < 0)) {
			return false;
		}
		if (!isBlank(maxVersion) && (version == null || compareVersions(version, maxVersion) > 0)) {
			return false;
		}
		Instant now = Instant.now();
		try {
			if (!isBlank(validFrom) && now.isBefore(Instant.parse(validFrom))) {
				return false;
			}
			if (!isBlank(validUntil) && now.isAfter(Instant.parse(validUntil))) {
				return false;
			}
		} catch (DateTimeParseException e) {
			return false;
		}
		return true;
	}

	/**
	 * Compares dotted versions part by part as numbers ("2.10" after "2.9"); a missing part is 0
	 * and the non-digit tail of a part ("1-beta") is ignored.
	 */
	static int compareVersions(String a, String b) {
		String[] left = a.trim().split("\\.");
		String[] right = b.trim().split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int l = i < left.length ? leadingNumber(left[i]) : 0;
			int r = i < right.length ? leadingNumber(right[i]) : 0;
			if (l != r) {
				return Integer.compare(l, r);
			}
		}
		return 0;
	}

	private static int leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}

	private static boolean isBlank(String text) {
		return text == null || text.isBlank();
	}

	@Override
	public String toString() {
		return id + " " + title;
	}
}
