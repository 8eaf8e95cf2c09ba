package app.mcp.installer;

import java.nio.file.Path;

/**
 * Platform detection and configuration utilities.
 * <p>
 * Provides helpers to determine the host platform (OS and architecture) and
 * platform-specific resource paths, binary locations, and installation script
 * names. Used throughout the installer system for cross-platform compatibility.
 * </p>
 */
public class Platform2 {

    private Platform2() {
        // utility class
    }
    /**
     * Detects the current platform identifier from system properties.
     *
     * @return platform id, either "win-x64" or "darwin-arm64"
     * @throws RuntimeException for unsupported operating systems
     */
    public static String detectPlatformId() throws RuntimeException {
        // Lower-cased so the substring checks are case-insensitive; missing properties become
        // empty strings.
        String os = System.getProperty("os.name", "").toLowerCase();
        String arch = System.getProperty("os.arch", "").toLowerCase();

        // Any Windows is reported as x64, whatever the architecture.
        if (os.contains("win")) {
            return "win-x64";
        } else if ((os.contains("mac") || os.contains("darwin")) && (arch.contains("aarch") || arch.contains("arm"))) {
            return "darwin-arm64";
        } else {
            throw new RuntimeException("Unsupported operating system to install MongoDB MCP server: " + os + " " + arch);
        }
    }

    /**
     * Determines if a platform identifier refers to Windows.
     *
     * @param platform platform id
     * @return true if platform is Windows
     */
    public static boolean isWindowsPlatform(String platform) {
        return OsPlatform.fromOsVersion(platform) == OsPlatform.WINDOWS;
    }

    /**
     * Returns the installation script name for the given platform.
     *
     * @param platform platform id
     * @return script filename
     */
    public static String installScriptName2(String platform) {
        return OsPlatform.fromOsVersion(platform).installScriptName();
    }

    /**
     * Returns the validation script name for the given platform.
     *
     * @param platform platform id
     * @return script filename
     */
    public static String validationScriptName2(String platform) {
        return OsPlatform.fromOsVersion(platform).validationScriptName();
    }

    /**
     * Returns the offline bundle filename for the given platform and version.
     *
     * @param platform platform id
     * @param version  bundle version
     * @return bundle filename
     */
    public static String offlineBundleFileName(String platform, String version) {
        return OsPlatform.fromOsVersion(platform).offlineBundleFileName(platform, version);
    }

    /**
     * Checks if the current runtime is Windows.
     *
     * @return true if current OS is Windows
     */
    public static boolean isWindows() {
        // Passing null lets OsPlatform work from the running system instead of a given id.
        return isWindowsPlatform(null);
    }


    /**
     * Resolve the node executable inside the extracted bundle.
     */
    public static Path resolveNodeExecutable(Path bundleRoot) {
        // Uses the running OS, not a configured platform id, unlike the name helpers above.
        return OsPlatform.current().resolveNodeExecutable(bundleRoot);
    }

    /**
     * Resolve the mongodb-mcp-server executable inside the extracted bundle.
     */
    public static Path resolveMcpServerExecutable(Path bundleRoot) {
        return OsPlatform.current().resolveMcpServerExecutable(bundleRoot);
    }

    /**
     * Returns the classpath directory for bundle resources by platform.
     *
     * @param platform platform id; if null, the current platform is detected
     * @return directory path including trailing slash, or null for an unknown platform
     */
    public static String bundleDirectory(String platform) {
        // Detection can throw a RuntimeException on unsupported systems.
        if (platform == null) {
            platform = detectPlatformId();
        }

        if (Platform2.isWindowsPlatform(platform)) {
            // Paths embed BUNDLE_VERSION, so a version bump needs matching resource directories.
            return "t3/bundled/win/mcpbundle/" + McpBundleInstaller.BUNDLE_VERSION + "/";
        } else if (platform.equalsIgnoreCase("darwin-arm64")) {
            return "t3/bundled/aarch64-mac/mcpbundle/" + McpBundleInstaller.BUNDLE_VERSION + "/";
        } else return null;
    }
}
