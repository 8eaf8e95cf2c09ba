/*
 * Picks the operating system, either the running one (from os.name) or one named by a platform id,
 * and gives the installer script names, bundle file name and executable paths for it. Windows
 * overrides the executable paths, because its bundle keeps node.exe directly in the node folder
 * and the server as a .cmd wrapper. MAC and OTHER share one script set, one archive extension and
 * the Unix layout, so they differ only in identity.
 */
package app.mcp.installer;

import java.nio.file.Path;

/**
 * The operating systems the bundled MCP server is installed on, with the names of their
 * installer scripts and bundle files and where the executables lie in an unpacked bundle.
 * {@link #OTHER} stands for any other system; there is no bundle for it.
 */
public enum OsPlatform {

	/**
	 * Windows bundles come as zip files with PowerShell scripts; the two overrides below replace
	 * the Unix paths node/bin/node and the server without an extension.
	 */
	WINDOWS("install.ps1", "validate.ps1", ".zip") {
		@Override
		public Path resolveNodeExecutable(Path bundleRoot) {
			return bundleRoot.resolve("node").resolve("node.exe");
		}

		@Override
		public Path resolveMcpServerExecutable(Path bundleRoot) {
			return bundleRoot.resolve("node_modules").resolve(".bin").resolve("mongodb-mcp-server.cmd");
		}
	},

	MAC("install.sh", "validate.sh", ".tar.gz"),

	OTHER("install.sh", "validate.sh", ".tar.gz");

	private final String installScript;

	private final String validationScript;

	private final String bundleExtension;

	OsPlatform(String installScript, String validationScript, String bundleExtension) {
		this.installScript = installScript;
		this.validationScript = validationScript;
		this.bundleExtension = bundleExtension;
	}

	/** The running system. */
	public static OsPlatform current() {
		// The lowercased os.name is matched on substrings; for example, "Windows 11" gives
		// WINDOWS, "Mac OS X" gives MAC and "Linux" gives OTHER.
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.contains("win")) {
			return WINDOWS;
		}
		if (os.contains("mac") || os.contains("darwin")) {
			return MAC;
		}
		return OTHER;
	}

	/**
	 * The system of a platform id such as {@code win-x64} or {@code darwin-arm64}; null means the
	 * running system.
	 */
	public static OsPlatform fromOsVersion(String platformId) {
		// Null or blank falls back to the running system.
		if (platformId == null || platformId.isBlank()) {
			return current();
		}
		// Platform ids are matched on their prefix: "win-x64" gives WINDOWS, "darwin-arm64" gives
		// MAC, and "linux-x64" or anything else gives OTHER.
		String id = platformId.toLowerCase();
		if (id.startsWith("win")) {
			return WINDOWS;
		}
		if (id.startsWith("darwin") || id.startsWith("mac")) {
			return MAC;
		}
		return OTHER;
	}

	public String installScriptName() {
		return installScript;
	}

	public String validationScriptName() {
		return validationScript;
	}

	/** The bundle file of a platform and version, e.g. {@code mongomcp-win-x64-1.0.0.zip}. */
	public String offlineBundleFileName(String platformId, String version) {
		// Only the extension comes from the constant; the platform id is inserted as given. For
		// example, OTHER with "linux-x64" and "2.0" gives mongomcp-linux-x64-2.0.tar.gz.
		return "mongomcp-" + platformId + "-" + version + bundleExtension;
	}

	/** The node executable in an unpacked bundle. */
	public Path resolveNodeExecutable(Path bundleRoot) {
		return bundleRoot.resolve("node").resolve("bin").resolve("node");
	}

	/** The MCP server executable in an unpacked bundle. */
	public Path resolveMcpServerExecutable(Path bundleRoot) {
		return bundleRoot.resolve("node_modules").resolve(".bin").resolve("mongodb-mcp-server");
	}
}
