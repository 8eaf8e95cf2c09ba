/*
 * Holds the shared file backend for properties.json, created at class initialization.
 */
package t3.utils.ad.store;

import app.utils.AppPaths;

final class DefaultBackendHolder {
    private DefaultBackendHolder() {}

    static final SettingsBackend backend = new FileSettingsBackend(AppPaths.resolve("properties.json"));
}
