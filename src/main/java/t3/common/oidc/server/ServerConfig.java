/*
 * Supplies the paths, base URLs, resource names and timeouts that the authorization server and its
 * handlers read, plus two setters for values known only at run time.
 */
package t3.common.oidc.server;

/** Settings of the local authorization server */
public interface ServerConfig {

    String THANK_YOU_URL = "https://vendor.example/thank-you";

    String REDIRECT_PATH = "/redirect";
    String SUCCESS_PATH = "/success";
    String FAILURE_PATH = "/failure";

    String SUCCESS_PAGE = "t3/common/oidc/OIDC_login_success.html";
    String FAILURE_PAGE = "t3/common/oidc/OIDC_login_failed.html";
    int LOCK_TIMEOUT_MINUTES = 5;

    int getPort();

    String getCallbackPath();

    String getClientId();

    boolean isLocal();

    String getSuccessPath();

    String getFailurePath();

    String getLocalBaseUrl();

    String getRemoteBaseUrl();

    String getSuccessPage();

    String getFailurePage();

    int getTimeout();

    boolean isDynamicPort();

    /**
     * AuthorizationServer.start passes the port Jetty actually bound when isDynamicPort is true.
     */
    void setBoundPort(int boundPort);

    void setAuthenticated(boolean authenticated);
}
