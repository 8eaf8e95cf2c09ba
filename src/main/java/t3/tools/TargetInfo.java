/*
 * An immutable pair of the restore tool's path and the version it reported, both fixed by the
 * constructor.
 */
package t3.tools;

/**
 * What a probe found out about the restore tool an import runs: its path and the version it
 * reports.
 */
public class TargetInfo {

	private final String toolPath;

	private final String version;

	public TargetInfo(String toolPath, String version) {
		this.toolPath = toolPath;
		this.version = version;
	}

	public String getToolPath() {
		return toolPath;
	}

	public String getVersion() {
		return version;
	}
}
