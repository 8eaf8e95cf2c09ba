package t3.eldanex.gui.chatGPT.integration;

import java.util.Objects;

/**
 * Settings for one MCP server. Equal settings compare equal and hash alike, so they can serve as
 * map keys.
 */
public class McpServerConfig {
    private final String url;
    private final boolean sse;
    private final String proxyUrl;
    public McpServerConfig(String url, boolean sse, String proxyUrl) {
        this.url = url;
        this.sse = sse;
        this.proxyUrl = proxyUrl;
    }
    public String getUrl() { return url; }
    public boolean isSse() { return sse; }
    public String getProxyUrl() { return proxyUrl; }

    /** Same as {@link #getUrl()}: the MongoDB connection string the MCP server connects with. */
    public String getConnectionString() { return getUrl(); }
    /** Same as {@link #isSse()}: the flag the MCP client registry reads as "log transport events". */
    public boolean isLogEvents() { return isSse(); }
    /** Same as {@link #getProxyUrl()}: the proxy the MCP server reaches MongoDB through. */
    public String getMongoProxy() { return getProxyUrl(); }

    // Factory methods
    public static McpServerConfig ofUrl(String url) {
        // Defaults to no SSE and no proxy.
        return new McpServerConfig(url, false, null);
    }
    public static McpServerConfig ofUrlSse(String url, boolean sse) {
        return new McpServerConfig(url, sse, null);
    }
    public static McpServerConfig ofUrlProxy(String url, String proxyUrl) {
        return new McpServerConfig(url, false, proxyUrl);
    }
    public static McpServerConfig of(String url, boolean sse, String proxyUrl) {
        return new McpServerConfig(url, sse, proxyUrl);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        McpServerConfig that = (McpServerConfig) o;
        // url must be non-null here; proxyUrl may be null.
        return sse == that.sse
                && url.equals(that.url)
                && Objects.equals(proxyUrl, that.proxyUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, sse, proxyUrl);
    }
}
