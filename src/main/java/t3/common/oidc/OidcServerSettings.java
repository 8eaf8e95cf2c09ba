/*
 * Fixed settings for the local OIDC callback server: a localhost listener on port 27097, the
 * /redirect, /success and /failure paths, bundled result pages and a timeout value of 5.
 * getInstance hands out one shared instance. That instance also carries a login flag, which
 * setAuthenticated stores and isLocal reports.
 */
package t3.common.oidc;

import t3.common.oidc.server.ServerConfig;

public class OidcServerSettings implements ServerConfig {

	private static OidcServerSettings instance;

	private final String localhostBase = "http://localhost:";
	private final int port = 27097;

	private boolean loggedIn;

	public static OidcServerSettings getInstance() {
		if (instance == null) {
			instance = new OidcServerSettings();
		}

		return instance;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getCallbackPath() {
		return "/redirect";
	}

	@Override
	public String getClientId() {
		return localhostBase + getPort() + getCallbackPath();
	}

	@Override
	public boolean isLocal() {
		return loggedIn;
	}

	@Override
	public void setAuthenticated(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	@Override
	public String getSuccessPath() {
		return "/success";
	}

	@Override
	public String getFailurePath() {
		return "/failure";
	}

	@Override
	public String getLocalBaseUrl() {
		return localhostBase + getPort();
	}

	@Override
	public String getRemoteBaseUrl() {
		return "https://vendor.example/thank-you";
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
		return 5;
	}

	@Override
	public boolean isDynamicPort() {
		// Dynamic ports are off, which matches setBoundPort discarding whatever port the server
		// binds.
		return false;
	}

	@Override
	public void setBoundPort(int port) {
		// the port is fixed, so a bound port is ignored
	}
}
