package app.session;

import java.net.URI;

import org.apache.commons.validator.routines.UrlValidator;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import t3.utils.windows.Registry;

/**
 * Lazy singleton that is not synchronized. loadEndpoint must run before resolveBaseUri, and
 * resolveBaseUri before any URI getter.
 */
public class AccessManagerEndpoints {

    public static final String ENDPOINT_SETTING = "AccessManagerEndpoint";
    private URI baseUri;
    /**
     * Null until loadEndpoint runs or setEndpoint is called.
     */
    String endpoint = null;
    boolean fromRegistry = false;
    private static AccessManagerEndpoints instance = null;

    /**
     * Private constructor to prevent instantiation from outside the class.
     */
    private AccessManagerEndpoints() {
    }

    /**
     * Returns the singleton instance of AccessManagerEndpoints.
     *
     * @return the singleton instance of AccessManagerEndpoints
     */
    public static AccessManagerEndpoints getInstance() {
        if (instance == null) {
            instance = new AccessManagerEndpoints();
        }
        return instance;
    }

    /**
     * Gets a value indicating whether this instance has a configured endpoint.
     *
     * @return {@code true} if this instance has an endpoint configured, otherwise {@code false}
     */
    public boolean hasEndpoint() {
        return endpoint != null;
    }

    /**
     * Gets the endpoint configured for this instance.
     *
     * @return the endpoint configured for this instance
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Sets the endpoint for this instance.
     *
     * @param endpoint the endpoint to set
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Gets a value indicating whether this instance is configured using a registry.
     *
     * @return {@code true} if this instance is configured using a registry, otherwise {@code false}
     */
    public boolean isFromRegistry() {
        return fromRegistry;
    }

    /**
     * Loads the endpoint configured for this instance.
     * First attempts to read from registry, then settings.
     */
    public void loadEndpoint() {
        // The registry takes precedence over settings, and only a URL-valid registry value counts.
        this.endpoint = readRegistryEndpoint();
        if (endpoint != null) {
            this.fromRegistry = true;
            return;

        }


        // The settings value is not validated here. resolveBaseUri rejects it later if it is
        // invalid.
        this.endpoint = readSettingsEndpoint();
    }

    /**
     * Resolves the base URI for this instance from the configured endpoint.
     *
     * @return {@code true} if the base URI was resolved successfully, otherwise {@code false}
     */
    public boolean resolveBaseUri() {
        UrlValidator urlValidator = new UrlValidator();
        // An invalid endpoint leaves any earlier baseUri in place.
        if (endpoint == null || !urlValidator.isValid(endpoint)) {
            return false;
        }
        this.baseUri = URI.create(endpoint);
        return true;
    }

    /**
     * Retrieves the Access Manager endpoint setting.
     *
     * @return The Access Manager endpoint setting, or {@code null} if no value is specified
     */
    private String readSettingsEndpoint() {
        return AccessManagerSettings.getInstance().getEndpoint();
    }

    /**
     * Retrieves the Access Manager endpoint setting from the registry, if it exists.
     *
     * @return the Access Manager endpoint setting from the registry, or null if it does not exist or is invalid
     */
    private String readRegistryEndpoint() {
        // Off Windows, only the settings endpoint is used.
        if (Platform2.isWindows()) {
            final String endpointFromRegistry;
            endpointFromRegistry = Registry.readRegistryValue(ENDPOINT_SETTING);
            UrlValidator urlValidator = new UrlValidator();

            if (endpointFromRegistry != null && urlValidator.isValid(endpointFromRegistry)) {
                Logger.info("Access Manager endpoint found: " + endpointFromRegistry);
                return endpointFromRegistry;
            }
        }

        return null;
    }


    /**
     * Returns the URI for the health check endpoint of the Access Manager service.
     *
     * @return the URI for the health check endpoint of the Access Manager service
     */
    public URI getHealthCheckUri() {
        return resolvePath("/healthCheck");
    }

    /**
     * Returns the realm URL for the Access Manager service.
     *
     * @return the realm URL for the Access Manager service
     */
    public String getRealmUrl() {
        return resolvePath("/auth/realms/admin_portal").toString();
    }


    /**
     * Returns the URI for the projects endpoint of the Access Manager service.
     *
     * @return the URI for the projects endpoint of the Access Manager service
     */
    public URI getProjectsUri() {
        return resolvePath("/app/v1/projects/user");
    }

    /**
     * Returns the URI for the connection endpoint of the Access Manager service for the given connection id and project id.
     *
     * @param connectionId the id of the connection for which to get the URI
     * @param projectId    the id of the project for which to get the URI
     * @return the URI for the connection endpoint of the Access Manager service for the given connection id and project id
     */
    public URI getConnectionUri(String connectionId, String projectId) {
        // The ids are inserted unencoded, so reserved characters change the path or query.
        return resolvePath(String.format("/app/v1/connections/%s/uri?projectId=%s", connectionId, projectId));
    }

    private URI resolvePath(String path) {
        // Paths starting with "/" replace the base path, keeping only the scheme and authority.
        // Throws NullPointerException before resolveBaseUri succeeds.
        return baseUri.resolve(path);
    }
}
