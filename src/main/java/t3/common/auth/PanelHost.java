package t3.common.auth;

import java.net.URI;

/**
 * Where and as whom the program signs in to the user's account: the sign-in provider (authorize,
 * token and user-info endpoints), the client id, audience and identity provider sent with the
 * authorize request, and the web page the provider sends the browser back to.
 * <p>
 * The system property {@value #SERVER_PROPERTY} (a base address such as
 * {@code http://127.0.0.1:8766}) puts the provider and the return page under that address;
 * otherwise the built-in addresses are used.
 */
public final class PanelHost {

	/** System property with the base address of the account sign-in provider. */
	public static final String SERVER_PROPERTY = "mongoclient.accountServer";

	static final String DEFAULT_DOMAIN = "login.vendor.example";
	static final String DEFAULT_REDIRECT_PAGE = "https://vendor.example/account/signed-in";
	static final String DEFAULT_AUDIENCE = "https://api.vendor.example/";
	static final String DEFAULT_CLIENT_ID = "YOUR_CLIENT_ID";
	static final String DEFAULT_IDENTITY_PROVIDER = "";

	private final String baseUrl;
	private final String redirectPageUrl;
	private final String audience;
	private final String clientId;
	private final String identityProvider;

	public PanelHost(String baseUrl, String redirectPageUrl, String audience, String clientId, String identityProvider) {
		this.baseUrl = stripSlash(baseUrl);
		this.redirectPageUrl = redirectPageUrl;
		this.audience = audience;
		this.clientId = clientId;
		this.identityProvider = identityProvider;
	}

	/**
	 * The settings in force: the built-in ones, or those under the address in
	 * {@value #SERVER_PROPERTY}.
	 */
	public static PanelHost fromSettings() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isBlank()) {
			return new PanelHost("https://" + DEFAULT_DOMAIN, DEFAULT_REDIRECT_PAGE, DEFAULT_AUDIENCE, DEFAULT_CLIENT_ID,
					DEFAULT_IDENTITY_PROVIDER);
		}
		String base = stripSlash(server.trim());
		return new PanelHost(base, base + "/signed-in", DEFAULT_AUDIENCE, DEFAULT_CLIENT_ID, DEFAULT_IDENTITY_PROVIDER);
	}

	/**
	 * The provider's host (and port, when it has one).
	 */
	public String getDomain() {
		return URI.create(baseUrl).getRawAuthority();
	}

	/**
	 * The provider's address with scheme, without a trailing slash.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	public String getAuthorizeUrl() {
		return baseUrl + "/authorize";
	}

	public String getTokenUrl() {
		return baseUrl + "/oauth/token";
	}

	public String getUserInfoUrl() {
		return baseUrl + "/userinfo";
	}

	/**
	 * The web page the provider returns the browser to; it passes the code on to the program.
	 */
	public String getRedirectPageUrl() {
		return redirectPageUrl;
	}

	public String getAudience() {
		return audience;
	}

	public String getClientId() {
		return clientId;
	}

	public String getIdentityProvider() {
		return identityProvider;
	}

	private static String stripSlash(String url) {
		return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
