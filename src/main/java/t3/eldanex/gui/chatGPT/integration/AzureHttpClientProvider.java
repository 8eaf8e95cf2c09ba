/*
 * Supplies the Azure SDK with an HTTP client built on the OkHttpClient that an OkHttpClientAdapter
 * holds, so Azure calls use the same TLS and proxy settings. Each createInstance call wraps that
 * same OkHttpClient again.
 */
package t3.eldanex.gui.chatGPT.integration;

import com.azure.core.http.HttpClient;
import com.azure.core.http.HttpClientProvider;
import com.azure.core.http.okhttp.OkHttpAsyncHttpClientBuilder;

import okhttp3.OkHttpClient;

/**
 * Provide Azure SDK HttpClient backed by our existing OkHttpClient (with proxy + trust).
 */
public class AzureHttpClientProvider implements HttpClientProvider {
    private final OkHttpClient okHttpClient;

    public AzureHttpClientProvider(OkHttpClientAdapter adapter) {
        this.okHttpClient = adapter.getOkHttpClient();
    }

    @Override
    public HttpClient createInstance() {
        return new OkHttpAsyncHttpClientBuilder(okHttpClient).build();
    }
}
