package t3.access;

/**
 * A mutable builder whose fields are package-visible so the ConnectionInfo constructor can read
 * them directly.
 */
public final class ConnectionInfoBuilder {
    /**
     * Null until set. Leaving it null makes build() throw.
     */
    String name;
    String projectId;
    boolean enabled;
    /**
     * A flag left unset stays false.
     */
    boolean trusted;


    /**
     * Sets the name of the connection.
     *
     * @param name The name of the connection.
     * @return This builder instance.
     */
    public ConnectionInfoBuilder withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Sets the project ID of the connection.
     *
     * @param projectId The project ID of the connection.
     * @return This builder instance.
     */
    public ConnectionInfoBuilder withProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    /**
     * Sets the enabled state of the connection.
     *
     * @param enabled The enabled state of the connection.
     * @return This builder instance.
     */
    public ConnectionInfoBuilder withEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Sets the trusted state of the connection.
     *
     * @param trusted The trusted state of the connection.
     * @return This builder instance.
     */
    public ConnectionInfoBuilder withTrusted(boolean trusted) {
        this.trusted = trusted;
        return this;
    }

    /**
     * Builds the ConnectionInfo object with the specified values.
     *
     * @return The constructed ConnectionInfo object.
     */
    public ConnectionInfo build() {
        // Validation happens here, through the ConnectionInfo constructor. The builder stays
        // reusable afterwards.
        return new ConnectionInfo(this);
    }
}
