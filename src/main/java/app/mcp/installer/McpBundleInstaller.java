package app.mcp.installer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.FeatureFlags;

/**
 * Installs MCP bundles from classpath resources to the local filesystem.
 * <p>
 * This class handles the complete installation lifecycle: detecting the platform,
 * copying installation scripts and offline bundles from resources, executing the
 * installation script, and validating the result. It implements version tracking
 * to skip unnecessary reinstallation.
 * </p>
 */
public class McpBundleInstaller {
    /**
     * Used both for the installed version check and to build the resource paths of the bundle.
     */
    final static String BUNDLE_VERSION = "1.0.0";
    /**
     * May be null; the Platform2 helpers then work from the current runtime.
     */
    private final String platform;

    /**
     * Creates a new installer instance.
     *
     * @param platform platform identifier, or null to auto-detect
     */
    public McpBundleInstaller(String platform) {
        this.platform = platform;
    }

    /**
     * Creates a temporary directory for installer resources.
     */
    static Path createResourcesDir(Path commonSettingsPath) throws IOException {
        // Fixed location under the settings directory, so a concurrent install would share and
        // overwrite the same files.
        Path dir = commonSettingsPath.resolve("t3-install-resources");
        Files.createDirectories(dir);
        Logger.info("Using temporary installer resources directory: " + dir.toAbsolutePath());
        return dir;
    }

    /**
     * Checks if the installed version matches the bundle version.
     *
     * @param versionFile directory containing the version.txt file
     * @param bundleVersion expected version
     * @return true if installation is current and can be skipped
     */
    static boolean isInstallationCurrent(Path versionFile, String bundleVersion) {
        // The argument is a directory; the version file is expected directly inside it.
        Path targetVersionFile = versionFile.resolve("version.txt");
        if (Files.exists(targetVersionFile)) {
            String installedVersion;
            try {
                // Trimmed so a trailing newline in the file does not cause a mismatch.
                installedVersion = Files.readString(targetVersionFile, StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                Logger.error("Failed to read existing version file: " + e.getMessage());
                // An unreadable version file is treated as out of date, forcing a reinstall.
                return false;
            }
            Logger.info("Existing installation found (Version: " + installedVersion + "). Checking against bundle version (Version: " + bundleVersion + ").");
            if (bundleVersion.equals(installedVersion)) {
                Logger.info("Version is up to date. Skipping installation.");
                return true;
            }
            Logger.info("New version detected (Current: " + installedVersion + ", Bundle: " + bundleVersion + ").");
            // Only logged here; the actual removal must be done by the install script.
            Logger.info("Removing existing installation before update...");
        }
        // No version file means no prior install, so installation proceeds.
        return false;
    }

    /**
     * Copies installation files (scripts and offline bundle).
     *
     * @param installerResourcesDir directory to copy files to
     */
    void copyInstallFiles(Path installerResourcesDir) throws IOException {
        // Scripts are copied before the bundle; a missing resource stops the install with an
        // IOException before any script runs.
        copyInstallerScripts(installerResourcesDir);
        copyMongoBundle(installerResourcesDir);
    }

    /**
     * Runs the installation script.
     *
     * @param installerResourcesDir directory containing the script
     * @param effectiveSettingsPath path to the common settings directory
     * @return true if the script is missing or failed, false if it succeeded
     */
    boolean runInstallScript(Path installerResourcesDir, String effectiveSettingsPath) throws IOException, InterruptedException {
        // Must resolve the same name that copyInstallerScripts wrote, or the script is reported
        // missing.
        String installerScriptName = Platform2.installScriptName2(this.platform);
        File installerScript = installerResourcesDir.resolve(installerScriptName).toFile();
        if (installerScript.exists()) {
            Logger.info("Found first-run installOfflineScript: " + installerScript.getAbsolutePath());
            // Blocks for up to ScriptRunner.TIMEOUT_MINUTES; a timeout arrives as an IOException,
            // not a nonzero code.
            int exitCode = ScriptRunner.runScript(installerScript, effectiveSettingsPath);
            if (exitCode != 0) {
                Logger.error("Installation installOfflineScript exited with code " + exitCode);
                // Inverted result: true means stop, so install() skips validation.
                return true;
            }
            Logger.info("First-run installation installOfflineScript executed successfully.");
        } else {
            Logger.error("Installation installOfflineScript not found: " + installerScript.getAbsolutePath());
            return true;
        }
        return false;
    }

    /**
     * Cleans up temporary installation resources.
     */
    static void cleanupResources(Path installerResourcesDir) {
        if (installerResourcesDir != null) {
            try {
                // Errors are logged and swallowed so a failed cleanup never masks the install
                // outcome.
                FileTools.deleteRecursively(installerResourcesDir);
                Logger.info("Cleaned up temporary installer resources: " + installerResourcesDir.toAbsolutePath());
            } catch (Exception e) {
                Logger.error("Failed to cleanup temporary directory " + installerResourcesDir + ": " + e.getMessage());
            }
        }
    }

    /**
     * Runs the post-installation validation script.
     */
    void runValidationScript(Path installerResourcesDir, String effectiveSettingsPath) throws IOException, InterruptedException {
        String validationScriptName = Platform2.validationScriptName2(this.platform);
        File validationScript = installerResourcesDir.resolve(validationScriptName).toFile();
        // Validation failure or absence is only logged; it does not change the install result.
        if (validationScript.exists()) {
            int exitCode = ScriptRunner.runScript(validationScript, effectiveSettingsPath);
            if (exitCode != 0) {
                Logger.error("Validation installOfflineScript exited with code " + exitCode);
            } else {
                Logger.info("Validation installOfflineScript executed successfully.");
            }
        } else {
            Logger.error("Validation installOfflineScript not found: " + installerResourcesDir.resolve(validationScriptName).toAbsolutePath());
        }
    }

    /**
     * Copies the MongoDB MCP offline bundle from resources.
     */
    void copyMongoBundle(Path installerResourcesDir) throws IOException {
        // Bundle goes into a subdirectory, which the install script is presumably expected to find
        // by this name.
        Path mcpBundleDir = installerResourcesDir.resolve("mongomcp");
        Files.createDirectories(mcpBundleDir);

        String bundleFileName = Platform2.offlineBundleFileName(this.platform, BUNDLE_VERSION);
        // bundleDirectory returns a trailing slash, so plain concatenation forms the resource
        // path.
        String bundleResourcePath = Platform2.bundleDirectory(this.platform) + bundleFileName;
        ResourceCopier.copyResource(mcpBundleDir, bundleResourcePath, bundleFileName);
    }

    /**
     * Copies installer scripts and validation tools from resources.
     */
    void copyInstallerScripts(Path installerResourcesDir) throws IOException {
        String installerScriptName = Platform2.installScriptName2(this.platform);
        String validationScriptName = Platform2.validationScriptName2(this.platform);
        String installerScriptPath = Platform2.bundleDirectory(this.platform) + installerScriptName;
        String validationScriptPath = Platform2.bundleDirectory(this.platform) + validationScriptName;
        // Shared by all platforms, unlike the two scripts.
        String validationJsPath = "t3/mcpinstaller/validate_installation.js";

        ResourceCopier.copyResource(installerResourcesDir, installerScriptPath, installerScriptName);
        ResourceCopier.copyResource(installerResourcesDir, validationScriptPath, validationScriptName);
        ResourceCopier.copyResource(installerResourcesDir, validationJsPath, "validate_installation.js");

        // POSIX: mark scripts executable (no-op on Windows)
        if (!Platform2.isWindowsPlatform(this.platform)) {
            // Needed because copied resources do not keep an executable bit.
            FileTools.makeExecutable(installerResourcesDir.resolve(installerScriptName));
            FileTools.makeExecutable(installerResourcesDir.resolve(validationScriptName));
        }
    }

    /**
     * Checks if the installer is enabled via feature flag.
     *
     * @return true if the AI_HELPER_PLUS flag is enabled
     */
    public static boolean isAiHelperEnabled() {
        return FeatureFlags.AI_HELPER_PLUS.isEnabled();
    }

    /**
     * Performs the complete installation process.
     * <p>
     * Executes all installation steps in sequence: version check, resource copying,
     * script execution, and validation.
     * </p>
     */
    public void install() {
        Path installerResourcesDir = null;
        try {
            // Determine installation destination and settings path
            final Path commonSettingsPath = AppPaths.commonSettingsPath();
            // Without a settings directory there is nowhere to install, so the whole install is
            // skipped silently apart from the log.
            if (commonSettingsPath == null) {
                Logger.error("Common settings path unavailable. Skipping installer.");
                return;
            }
            final String effectiveSettingsPath = commonSettingsPath.toAbsolutePath().toString();
            Path mcpBundleDestPath = commonSettingsPath.resolve("mcpserver");
            // Created before the version check so the check and the script always have the
            // destination directory.
            Files.createDirectories(mcpBundleDestPath);

            Logger.info("Installation destination (mcpBundleDestPath): " + mcpBundleDestPath.toAbsolutePath());

            // Version gating to skip installation if current
            if (isInstallationCurrent(mcpBundleDestPath, BUNDLE_VERSION)) {
                return;
            }

            // Prepare resources and run installation scripts
            installerResourcesDir = createResourcesDir(commonSettingsPath);
            copyInstallFiles(installerResourcesDir);
            // Stops on a missing or failing install script; the finally block still removes the
            // resources.
            if (runInstallScript(installerResourcesDir, effectiveSettingsPath)) return;
            runValidationScript(installerResourcesDir, effectiveSettingsPath);

        } catch (InterruptedException ie) {
            // Restores the interrupt flag so callers higher up can still see the interruption.
            Thread.currentThread().interrupt();
            Logger.error(ie, "Installation interrupted: {}", ie.getMessage());
        } catch (IOException e) {
            Logger.error(e, "Installation failed due to IO error: {}", e.getMessage());
        } catch (Throwable e) {
            // Catches everything so a failed install never propagates out of install().
            Logger.error(e, "Unexpected error during first-run install: {}", e.getMessage());
        } finally {
            // Cleanup temporary resources
            cleanupResources(installerResourcesDir);
        }
    }
}
