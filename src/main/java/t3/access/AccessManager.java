package t3.access;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.sharing.ShareInfo;
import app.sharing.Workspace;
import app.session.AccessManagerSettings;
import app.utils.FeatureFlags;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionFormatter;

/**
 * This class is responsible for managing the connections to Access Manager
 */
public final class AccessManager {

    /**
     * This lazy singleton is not synchronized, so concurrent first calls may create separate
     * instances.
     */
    private static AccessManager instance;

    private final AccessManagerClient client;

    /**
     * Starts as an empty immutable list, so callers never see null before the first refresh.
     */
    private List cachedConnections = List.of();

    /**
     * Only set true once a refresh yields at least one entry. An empty result makes the next
     * getConnections call fetch again.
     */
    private boolean loaded = false;

    /**
     * Private constructor to prevent direct instantiation. 
     * Initializes the AccessManagerClient instance.
     */
    private AccessManager() {
        this.client = new AccessManagerClient();
    }

    /**
     * Get the singleton instance of the AccessManager.
     *
     * @return The singleton AccessManager instance, or null if it could not be created.
     */
    public static AccessManager getInstance() {
        // If the constructor throws, instance stays null, so this returns null and a later call
        // tries again.
        if (instance == null) {
            try {
                instance = new AccessManager();
            } catch (Exception exception) {
                Logger.error("Failed to create Access Manager", exception);
            }
        }
        return instance;
    }


    /**
     * Checks if the Access Manager feature is enabled and if the local settings are enabled.
     * The feature is enabled if the global feature flag is enabled and if the local settings are enabled.
     *
     * @return True if the Access Manager feature is enabled, false otherwise.
     */
    public boolean isAccessManagerEnabled() {
        return FeatureFlags.ACCESS_MANAGER.isEnabled() && AccessManagerSettings.getInstance().isEnabled();
    }


    /**
     * Refreshes the connections from Access Manager
     * Resets the connections list and fetches the connections from Access Manager.
     */
    public void refreshConnections() {
        // fetchProjects may return null on a non-200 status, which is treated as no projects.
        // It throws outright when logged out.
        final List projects = client.fetchProjects();
        final List connections = new ArrayList<>();
        for (Workspace projectInfo : (List<Workspace>) (projects != null ? projects : List.of())) {
            // Project entries get a UUID derived from the project id. Connections get one derived
            // from their name.
            final Connection projectConnection = createConnection(projectInfo.getName(), deriveUuid(projectInfo.getId()));
            connections.add(projectConnection);
            for (ShareInfo connection : (List<ShareInfo>) projectInfo.getConnections()) {
                // Fetched outside the try block, so a fetch that throws aborts the whole refresh.
                // A null URI instead fails inside the parse and is only logged.
                final String tServerUri = client.fetchConnectionUri(connection.getId(), projectInfo.getId());
                Pair result = null;
                try {
                    result = ConnectionFormatter.parse(tServerUri);
                    final ConnectionInfo connectionInfo = ConnectionInfo.builder()
                            .withName(connection.getName())
                            .withProjectId(projectInfo.getId())
                            .withEnabled(!connection.isLimited())
                            .withTrusted(connection.isViewOnly())
                            .build();
                    final Connection parsedConnection = applyConnectionInfo((Connection) result.getFirst(), connectionInfo);
                    // A connection whose parse fails is skipped, but its project entry is still
                    // kept.
                    connections.add(parsedConnection);
                } catch (Exception exception) {
                    Logger.error("Failed to parse connection URI for connection " + connection.getName(), exception);
                }
            }
        }
        // The cache is replaced in one assignment only after every project has been processed. An
        // exception partway through leaves the previous cache untouched.
        cachedConnections = connections;
    }


    /**
     * Gets the connections from Access Manager
     *
     * @return List of connections
     */
    public List getConnections() {
        if (!loaded) {
            refreshConnections();
            // An empty result leaves loaded false, so every call re-fetches until something is
            // found.
            loaded = !cachedConnections.isEmpty();
        }
        return cachedConnections;
    }

    /**
     * Fetches the projects from Access Manager
     *
     * @return List of projects
     */
    public List fetchProjects() {
        return client.fetchProjects();
    }


    /**
     * Creates a consistent UUID for a given workspace or connection name.
     *
     * @param name The name of the workspace or connection.
     * @return A consistent UUID for the given name.
     */
    private UUID deriveUuid(String name) {
        // This gives a name-based (type 3) UUID, so the same input always maps to the same UUID.
        // Two connections with the same name collide.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates a project entry with the given name and ID.
     *
     * @param name The name of the project.
     * @param id   The ID of the project.
     * @return A new Connection object marked as a project.
     */
    private Connection createConnection(String name, UUID id) {
        final Connection connection = new Connection();
        connection.setId(id);
        connection.setName(name);
        connection.setProject(true);
        connection.setEnabled(true);
        return connection;
    }


    /**
     * Applies the given connection details to the parsed connection.
     *
     * @param connection     The parsed connection to update.
     * @param connectionInfo The details to apply to the connection.
     * @return The updated connection.
     */
    private Connection applyConnectionInfo(Connection connection, final ConnectionInfo connectionInfo) {
        // The id comes from the connection name, so renaming a connection changes its id.
        connection.setId(deriveUuid(connectionInfo.getName()));
        connection.setName(connectionInfo.getName());
        connection.setProject(false);
        connection.setProjectId(deriveUuid(connectionInfo.getProjectId()));
        connection.setEnabled(connectionInfo.isEnabled());
        // Enabled holds the opposite of ShareInfo.isLimited (refreshConnections), so limited is its
        // negation.
        connection.setLimited(!connectionInfo.isEnabled());
        connection.setTrusted(connectionInfo.isTrusted());
        return connection;
    }

}
