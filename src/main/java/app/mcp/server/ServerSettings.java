/*
 * Holds the host, port and endpoint path the local MCP server listens on, normalized when it is
 * built, and formats the address clients use. DEFAULT_SETTINGS is read once, from the system
 * properties, when the class is first loaded.
 */
package app.mcp.server;

/**
 * Where the local MCP server listens: the host (this machine only by default), the port and the
 * path of the MCP endpoint. The defaults can be changed with the system properties
 * {@value #HOST_PROPERTY} and {@value #PORT_PROPERTY}.
 */
public final class ServerSettings {

	public static final String HOST_PROPERTY = "mongoclient.mcp.host";

	public static final String PORT_PROPERTY = "mongoclient.mcp.port";

	public static final String DEFAULT_HOST = "127.0.0.1";

	public static final int DEFAULT_PORT = 8585;

	public static final String DEFAULT_MCP_ENDPOINT = "/mcp";

	/** The settings from the system properties, or the defaults. */
	public static final ServerSettings DEFAULT_SETTINGS = fromSystemProperties();

	private final String host;

	private final int port;

	private final String mcpEndpoint;

	public ServerSettings(String host, int port, String mcpEndpoint) {
		this.host = host == null || host.isBlank() ? DEFAULT_HOST : host.trim();
		// Port 0 is accepted; only values outside 0 to 65535 throw.
		if (port < 0 || port > 65535) {
			throw new IllegalArgumentException("Invalid port " + port);
		}
		this.port = port;
		String path = mcpEndpoint == null || mcpEndpoint.isBlank() ? DEFAULT_MCP_ENDPOINT : mcpEndpoint.trim();
		// The endpoint always starts with a slash: "mcp" becomes "/mcp", and a null or blank value
		// becomes "/mcp".
		this.mcpEndpoint = path.startsWith("/") ? path : "/" + path;
	}

	static ServerSettings fromSystemProperties() {
		int port = DEFAULT_PORT;
		String configured = System.getProperty(PORT_PROPERTY);
		if (configured != null && !configured.isBlank()) {
			try {
				// Text that is not a number falls back to 8585. A number outside the port range
				// gets through here and is checked by the constructor.
				port = Integer.parseInt(configured.trim());
			} catch (NumberFormatException e) {
				port = DEFAULT_PORT;
			}
		}
		return new ServerSettings(System.getProperty(HOST_PROPERTY, DEFAULT_HOST), port, DEFAULT_MCP_ENDPOINT);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** The path of the MCP endpoint, e.g. {@code /mcp}. */
	public String getMcpEndpoint() {
		return mcpEndpoint;
	}

	/** The full address MCP clients connect to. */
	public String getEndpoint() {
		String shownHost = host.contains(":") ? "[" + host + "]" : host;
		return "http://" + shownHost + ":" + port + mcpEndpoint;
	}

	@Override
	public String toString() {
		return getEndpoint();
	}
}
