/*
 * Applies bundled tools and shell version entries from a settings map to the AppPreferences given
 * at construction, mapping any AUTO option to DEFAULT. loadColorGroup separately turns one map
 * entry into colour definitions.
 */
package t3.utils.ad.sync;

import java.util.Map;

import t3.utils.tools.ToolsVersionOption;
import t3.utils.shell.ShellVersionOption;
import t3.utils.gui.proxy.view.color.model.ColorDefinitions;
import t3.utils.store.AppPreferences;

public class ToolsVersionLoader {

    private final AppPreferences settings;

    public ToolsVersionLoader(AppPreferences settings) {
        this.settings = settings;
    }

    public static ColorDefinitions loadColorGroup(Map map, String key) {
        // The entry must be a map or absent; any other type fails the cast with
        // ClassCastException.
        Map keyMap = (Map) map.get(key);
        return ColorDefinitions.fromMap(keyMap);
    }

    public void loadToolsVersion(Map map) {
        String toolsVersion = (String) map.get("bundledToolsVersionV2");

        // With no stored tools version, the current setting is left untouched.
        if (toolsVersion != null) {
            ToolsVersionOption bundledToolsVersionOption = ToolsVersionOption.fromPropertyString(toolsVersion);

            if (ToolsVersionOption.AUTO.equals(bundledToolsVersionOption)) {
                settings.setBundledToolsVersion(ToolsVersionOption.DEFAULT);
            } else {
                settings.setBundledToolsVersion(bundledToolsVersionOption);
            }
        }
    }

    // Falls back to the older tools version key when no shell version is stored
    public void loadShellVersion(Map map) {
        String shellVersion = (String) map.get("bundledShellVersion");

        if (shellVersion == null) {
            loadLegacyToolsVersion(map);
        } else {
            settings.setBundledShellVersion(ShellVersionOption.fromPropertyString(shellVersion));

            // Reads the value back after setting it, so AUTO is set first and then replaced by
            // DEFAULT.
            if (ShellVersionOption.AUTO.equals(settings.getBundledShellVersion())) {
                settings.setBundledShellVersion(ShellVersionOption.DEFAULT);
            }
        }
    }

    public void loadLegacyToolsVersion(Map map) {
        String toolsVersion = (String) map.get("bundledToolsVersion");

        // A value judged blank by settings.isBlank resets the shell version to DEFAULT rather than
        // leaving it as it was.
        if (settings.isBlank(toolsVersion)) {
            settings.setBundledShellVersion(ShellVersionOption.DEFAULT);
        } else {
            settings.setBundledShellVersion(ShellVersionOption.fromPropertyString(toolsVersion));

            if (ShellVersionOption.AUTO.equals(settings.getBundledShellVersion())) {
                settings.setBundledShellVersion(ShellVersionOption.DEFAULT);
            }
        }
    }
}
