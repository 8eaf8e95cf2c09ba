package app.session;

import t3.common.oidc.server.ServerConfig;

/**
 * The OAuthRedirectConfig class is responsible for handling the local server redirection endpoint used in OpenID Connect authentication.
 * It provides the local server paths, pages and the localhost base URL.
 * The callback URI is built from the port the local server is bound to.
 */
public class OAuthRedirectConfig implements ServerConfig {
    private final String LOCALHOST_BASE = "http://127.0.0.1:";
    /**
     * -1 means no port is bound yet. The getters that need a port throw until setBoundPort is
     * called.
     */
    private int localPort = -1;
    private boolean completed;

    /**
     * Returns the instance of the OAuthRedirectConfig class.
     * If an instance does not exist, it creates a new one using the default constructor.
     *
     * @return The instance of the OAuthRedirectConfig class.
     */
    public static OAuthRedirectConfig getInstance() {
        if (instance == null) {
            instance = new OAuthRedirectConfig();
        }
        return instance;
    }


    /**
     * Lazily created without synchronization.
     */
    private static OAuthRedirectConfig instance;

    // Set the bound port that the local server listens on
    @Override
    public void setBoundPort(int boundPort) {
        this.localPort = boundPort;
    }

    // Get the bound port value
    @Override
    public int getPort() {
        if (localPort == -1) {
            throw new RuntimeException("LocalListeningPort is not set");
        }
        return localPort;
    }

    @Override
    public String getCallbackPath() {
        return "/redirect";
    }


    @Override
    public String getClientId() {
        if (localPort == -1) {
            throw new RuntimeException("LocalListeningPort is not set");
        }
        return LOCALHOST_BASE + localPort + getCallbackPath();
    }

    @Override
    public boolean isLocal() {
        // Returns the flag set by setAuthenticated.
        return completed;
    }

    @Override
    public void setAuthenticated(boolean completed) {
        this.completed = completed;
    }

    @Override
    public String getSuccessPath() {
        return "/success";
    }

    @Override
    public String getFailurePath() {
        return "/failure";
    }

    /**
     * Get the local base URL with the bound port.
     *
     * @return The local base URL.
     */
    @Override
    public String getLocalBaseUrl() {
        if (localPort == -1) {
            throw new RuntimeException("LocalListeningPort is not set");
        }
        return LOCALHOST_BASE + localPort;
    }

    @Override
    public String getRemoteBaseUrl() {
        return "https://www.vendor.example/thank-you";
    }

    @Override
    public String getSuccessPage() {
        return "t3/common/oidc/OIDC_login_success.html";
    }

    @Override
    public String getFailurePage() {
        return "t3/common/oidc/OIDC_login_failed.html";
    }


    @Override
    public int getTimeout() {
        // The units are defined by the caller of ServerConfig.
        return 5;
    }

    @Override
    public boolean isDynamicPort() {
        // The port is chosen at bind time and reported back through setBoundPort.
        return true;
    }
}
