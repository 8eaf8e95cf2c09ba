/*
 * Plain value made of a licence name, trial and active flags, and the program version. It is built
 * from a License or left empty for deserialisation. matches compares only the name and the trial
 * flag, while toString shows all four fields.
 */
package t3.utils.connman.model;

import java.util.Objects;

import t3.common.license.License;

/**
 * Who is using the program, as far as notifications care: the kind of licence in force, whether
 * it is a trial, whether it is active, and the program's version. Push notifications and banners
 * are targeted at it, and a dismissed banner stays dismissed only for the same user
 * ({@link #matches(ConnectionInfo)}).
 */
public class ConnectionInfo {

	private String licenseName;

	private boolean trial;

	private boolean active;

	private String appVersion;

	/** For deserialisation. */
	public ConnectionInfo() {
	}

	public ConnectionInfo(String licenseName, boolean trial, boolean active, String appVersion) {
		this.licenseName = licenseName;
		this.trial = trial;
		this.active = active;
		this.appVersion = appVersion;
	}

	/** The user of the given licence running the given version of the program. */
	public static ConnectionInfo of(License license, String appVersion) {
		if (license == null) {
			// A null licence is replaced by NO_LICENSE, so the name and the flags can always be
			// read from it.
			license = License.NO_LICENSE;
		}
		return new ConnectionInfo(license.getName(), license.isTrial(), license.isActive(), appVersion);
	}

	public String getLicenseName() {
		return licenseName;
	}

	public boolean isTrial() {
		return trial;
	}

	public boolean isActive() {
		return active;
	}

	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * True when the other stands for the same user: the same kind of licence, trial or not. The
	 * program's version does not count, so an update keeps what the user dismissed.
	 */
	public boolean matches(ConnectionInfo other) {
		// The active flag is ignored as well, so a trial that has lapsed still matches its earlier
		// self.
		return other != null && Objects.equals(licenseName, other.licenseName) && trial == other.trial;
	}

	@Override
	public String toString() {
		// For example, name "Team", trial, active and version 1.0 give "Team (trial) 1.0"; a null
		// name or version prints as null.
		return licenseName + (trial ? " (trial)" : "") + (active ? "" : " (inactive)") + " " + appVersion;
	}
}
