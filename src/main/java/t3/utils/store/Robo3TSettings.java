/*
 * Holds a settings path, its parsed configuration map and an optional alternate path, and reads a
 * normalised anonymous id from the map.
 */
package t3.utils.store;

import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

import app.utils.DateFormatter;

public class Robo3TSettings {

    private final Path path;
    private final Map config;
    private final Path altPath;

    public Robo3TSettings(Path path, Map config, Path altPath) {
        this.path = Objects.requireNonNull(path, "Robo3T path cannot be null");
        this.config = Objects.requireNonNull(config, "Robo3T configuration cannot be null");
        this.altPath = altPath;
    }

    public String getAnonymousId() {
        return normalizeId(config.get("anonymousID"));
    }

    static String normalizeId(Object value) {
        String id = DateFormatter.asString(value).trim();
        // Braces are stripped after trimming and inner spaces are kept: " {abc} " gives abc, but
        // "{ abc }" gives " abc ".
        if (id.startsWith("{") && id.endsWith("}")) {
            id = id.substring(1, id.length() - 1);
        }
        // An empty result, as from {}, returns null.
        if (id.isEmpty()) {
            return null;
        }

        return id;
    }

    public Map getConfig() {
        return config;
    }

    public Path getPath() {
        return path;
    }

    public Path getAltPath() {
        return altPath;
    }
}
