/*
 * Immutable holder of the version string a shell reported, kept exactly as given with no parsing.
 */
package t3.utils.connman.info;

/**
 * What a shell executable reports about itself: its version (e.g. "2.3.1", or for the legacy shell
 * "version v5.0.9").
 */
public class ShellVersionInfo {

	private final String version;

	public ShellVersionInfo(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
