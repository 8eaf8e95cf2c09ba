/*
 * Keeps string properties for each resource in memory and saves them to a local settings file on a
 * background thread. Every public call first loads the file once, then stamps the resource's
 * last-seen time. Changes wake the saver thread through notify on the map's monitor. Saving writes
 * a snapshot that drops resources not seen for more than 90 days.
 */
package app.utils.connman;

import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.utils.AppPaths;
import app.utils.NamedThread;
import app.utils.SettingsFiles;

public enum ResourcesInfoStore {
    INSTANCE;

    private static final int FILE_VERSION = 1;
    private static final String VERSION_KEY = "VERSION";
    private static final String INFO_KEY = "INFO";
    private static final String FILE_NAME = "resources-info.local";
    private static final String LAST_SEEN_KEY = "last_seen";

    /**
     * Both the outer map and each inner map are synchronized maps. Each inner map is also copied
     * under its own lock when saved.
     */
    private final Map<String, Map<String, String>> resourcesInfo = Collections.synchronizedMap(
            new HashMap<>()
    );
    private final AtomicBoolean resourcesInfoLoaded = new AtomicBoolean(false);

    ResourcesInfoStore() {
        // The saver thread starts once, when the enum constant is created. It waits on the map's
        // monitor until triggerSaveResourcesInfo notifies it, then writes the file.
        new NamedThread(() -> {
            while (true) {
                try {
                    synchronized (resourcesInfo) {
                        resourcesInfo.wait();
                    }
                    saveResourcesInfo();
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "ConnectionLocalInfo::saveResourcesInfo").start();
    }

    private Map<String, String> getResourceProperties(final String resourceId) {
        return resourcesInfo.computeIfAbsent(resourceId,
                k -> Collections.synchronizedMap(new HashMap<>()));
    }

    public void setProperty(final String resourceId, final String key, final String value) {
        loadSharedResourcesSettings();
        updateLastSeen(resourceId);
        // put returns the previous value, so a save is requested only when the value changes.
        // Setting "a" over "a" saves nothing; setting it over null or over "b" does.
        if (!Objects.equals(getResourceProperties(resourceId).put(key, value), value)) {
            triggerSaveResourcesInfo();
        }
    }

    public void removeProperty(final String resourceId, final String key) {
        loadSharedResourcesSettings();
        updateLastSeen(resourceId);
        if (getResourceProperties(resourceId).remove(key) != null) {
            triggerSaveResourcesInfo();
        }
    }

    public String getProperty(final String resourceId, final String key) {
        loadSharedResourcesSettings();
        // Reads also refresh last_seen, but they do not request a save.
        updateLastSeen(resourceId);
        return getResourceProperties(resourceId).get(key);
    }

    private void updateLastSeen(final String resourceId) {
        getResourceProperties(resourceId).put(LAST_SEEN_KEY, Instant.now().toString());
    }

    @SuppressWarnings({"NestedAssignment", "rawtypes", "unchecked"})
    public synchronized void loadSharedResourcesSettings() {
        // The file loads at most once. The flag is set even when the file is absent, so a missing
        // file is not read again.
        if (resourcesInfoLoaded.get()) {
            return;
        }
        final Map props = SettingsFiles.getInstance().read(getResourcesInfoFile());
        if (props != null) {
            final Object resourceInfo;
            // Only an INFO entry that is a map is used. Each of its values is wrapped as a
            // synchronized map and merged into memory.
            if (props.containsKey(INFO_KEY) && (resourceInfo = props.get(INFO_KEY)) instanceof Map) {
                ((Map) resourceInfo).forEach((k, v) -> resourcesInfo.put((String) k,
                        Collections.synchronizedMap((Map) v)));
            }
        }
        resourcesInfoLoaded.set(true);
    }

    private void triggerSaveResourcesInfo() {
        synchronized (resourcesInfo) {
            resourcesInfo.notify();
        }
    }

    private void saveResourcesInfo() {
        final Map<String, Object> props = new HashMap<>();
        props.put(VERSION_KEY, FILE_VERSION);
        props.put(INFO_KEY, removeNotSeenResourceInfo());
        SettingsFiles.getInstance().write(getResourcesInfoFile(), props);
    }

    private Map<String, Map<String, String>> removeNotSeenResourceInfo() {
        final Map<String, Map<String, String>> resourcesInfoSnapshot = new HashMap<>();
        resourcesInfo.forEach((k, v) -> {
            // Example: a resource last seen 91 days ago is left out of the file, while one seen 90
            // days ago or with no stamp is kept. The entry is never removed from memory.
            if (!v.containsKey(LAST_SEEN_KEY)
                    || ChronoUnit.DAYS.between(Instant.parse(v.get(LAST_SEEN_KEY)),
                    Instant.now()) <= 90) {

                // The inner map is copied under its own lock, so a concurrent put cannot change it
                // partway through the copy.
                synchronized (v) {
                    resourcesInfoSnapshot.put(k, new HashMap<>(v));
                }
            }
        });
        return resourcesInfoSnapshot;
    }

    private Path getResourcesInfoFile() {
        return AppPaths.getFile(FILE_NAME);
    }
}
