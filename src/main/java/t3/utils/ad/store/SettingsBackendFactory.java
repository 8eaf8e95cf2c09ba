/*
 * Gives callers the single file backend kept by DefaultBackendHolder.
 */
package t3.utils.ad.store;

public class SettingsBackendFactory {
    public static SettingsBackend getDefaultBackend() {
        return DefaultBackendHolder.backend;
    }
}
