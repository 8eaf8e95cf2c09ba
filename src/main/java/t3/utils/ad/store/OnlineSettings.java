/*
 * Reads and writes the update-check and anonymous-telemetry flags in their own settings section,
 * with functions of AppPreferences as default sources. Unlike the observable sections, its setters
 * only store the value.
 */
package t3.utils.ad.store;

import t3.utils.store.AppPreferences;

public class OnlineSettings {
    private static final String SECTION_NAME = "onlineSettings";

    private static final String KEY_CHECK_FOR_UPDATES = "checkForUpdates";
    private static final String KEY_SEND_ANONYMOUS_TELEMETRY_DATA = "sendAnonymousTelemetryData";
    private final SettingsSection store;
    private static final Object lock = new Object();
    private static volatile OnlineSettings onlineSettingsStore;

    /**
     * Public constructors let callers create instances beside the shared one returned by
     * getInstance.
     */
    public OnlineSettings() {
        store = new SettingsSection(SECTION_NAME);
    }

    public OnlineSettings(SettingsBackend backend) {
        store = new SettingsSection(backend, SECTION_NAME);
    }

    public static OnlineSettings getInstance() {
        if (onlineSettingsStore == null) {
            synchronized (lock) {
                if (onlineSettingsStore == null) {
                    onlineSettingsStore = new OnlineSettings();
                }
            }
        }
        return onlineSettingsStore;
    }

    public static void initialize(SettingsBackend backend) {
        synchronized (lock) {
            onlineSettingsStore = new OnlineSettings(backend);
        }
    }

    public boolean isCheckForUpdates() {
        // The fetched Boolean is unboxed, so the stored value or its default must not be null.
        return store.getOrDefault(KEY_CHECK_FOR_UPDATES, Boolean.class, AppPreferences::isCheckForUpdates);
    }

    public void setCheckForUpdates(boolean value) {
        // No change event is fired, so anything showing this value must read it again.
        store.put(KEY_CHECK_FOR_UPDATES, value);
    }

    public boolean isSendAnonymousTelemetryData() {
        return store.getOrDefault(KEY_SEND_ANONYMOUS_TELEMETRY_DATA, Boolean.class, AppPreferences::isSendAnonymousTelemetryData);
    }

    public void setSendAnonymousTelemetryData(boolean value) {
        store.put(KEY_SEND_ANONYMOUS_TELEMETRY_DATA, value);
    }
}
