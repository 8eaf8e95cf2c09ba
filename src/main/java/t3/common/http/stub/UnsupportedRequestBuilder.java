/*
 * Implements HttpRequestFactory by refusing every request: each builder method throws an
 * IOException and never returns a request. Wherever this is the factory returned by
 * HttpRequestFactory.getInstance(), OidcHttpClient's calls fail before any network traffic,
 * surfacing as wrapped RuntimeExceptions or as error results depending on the calling method.
 */
package t3.common.http.stub;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.http.HttpRequestFactory;
import t3.common.http.HttpRequest;

public class UnsupportedRequestBuilder implements HttpRequestFactory {

    @Override
    public HttpRequest get(URI uri) throws IOException {
        // All seven methods throw the same checked exception, so callers handle the refusal
        // through their ordinary IOException path.
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest post(URI uri) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest getWithParams(URI uri, Map queryParams) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest getWithBody(URI url, String body) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest put(URI uri) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest postWithBody(URI url, String body) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest putWithBody(URI url, String body) throws IOException {
        throw new IOException("Request intentionally not supported");
    }
}
