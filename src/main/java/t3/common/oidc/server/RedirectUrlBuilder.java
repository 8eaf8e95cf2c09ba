/*
 * Wraps Apache URIBuilder in a chainable builder whose methods return the same instance and whose
 * checked URISyntaxException is rethrown unchecked, so URLs can be built inline.
 */
package t3.common.oidc.server;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

public class RedirectUrlBuilder {

    private URIBuilder builder;

    public RedirectUrlBuilder(String baseUrl) {
        try {
            builder = new URIBuilder(baseUrl);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public RedirectUrlBuilder addMessage(String message) {
        // addParameter appends, so calling it twice adds the parameter twice rather than replacing
        // it.
        builder.addParameter("message", message);
        return this;
    }

    public RedirectUrlBuilder addType(String type) {
        builder.addParameter("type", type);
        return this;
    }

    public RedirectUrlBuilder addStatus(String status) {
        builder.addParameter("status", status);
        return this;
    }

    public String build() {
        try {
            return builder.build().toString();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public RedirectUrlBuilder setPath(String path) {
        // Replaces the whole path of the base URL.
        builder.setPath(path);
        return this;
    }
}
