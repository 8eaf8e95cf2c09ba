package t3.access;

import java.util.Objects;

/**
 * An immutable value built only through ConnectionInfoBuilder. The name and projectId are
 * required.
 */
public final class ConnectionInfo {
    private final String name;
    private final String projectId;
    private final boolean enabled;
    private final boolean trusted;

    ConnectionInfo(ConnectionInfoBuilder builder) {
        // Throws NullPointerException at build time if withName was never called or was given
        // null.
        this.name = Objects.requireNonNull(builder.name, "name cannot be null");
        this.projectId = Objects.requireNonNull(builder.projectId, "projectId cannot be null");
        // The booleans default to false when the builder never set them.
        this.enabled = builder.enabled;
        this.trusted = builder.trusted;
    }

    public String getName() {
        return name;
    }

    public String getProjectId() {
        return projectId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTrusted() {
        return trusted;
    }

    /**
     * Returns a new instance of the ConnectionInfoBuilder class.
     * This builder is used to construct new ConnectionInfo objects.
     *
     * @return a new instance of the ConnectionInfoBuilder class.
     */
    public static ConnectionInfoBuilder builder() {
        return new ConnectionInfoBuilder();
    }
}
