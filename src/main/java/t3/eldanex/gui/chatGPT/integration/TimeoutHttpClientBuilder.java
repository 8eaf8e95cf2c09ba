package t3.eldanex.gui.chatGPT.integration;

import dev.langchain4j.http.client.HttpClient;
import dev.langchain4j.http.client.HttpClientBuilder;

import java.time.Duration;

import okhttp3.OkHttpClient;

/**
 * HTTP client builder with timeout configuration for Langchain4j.
 */
public class TimeoutHttpClientBuilder implements HttpClientBuilder {

  private Duration connectTimeoutValue = Duration.ofSeconds(10); // Default 10 seconds
  private Duration readTimeoutValue = Duration.ofSeconds(60); // Default 60 seconds

  private final OkHttpClient.Builder clientBuilder;

  /**
   * Returns the OkHttpClient.Builder instance used for building HTTP clients.
   *
   * @return OkHttpClient.Builder instance
   */
  public OkHttpClient.Builder getOkHttpBuilder() {
    return clientBuilder;
  }

  /**
   * Applies the 10 s connect and 60 s read defaults to the wrapped builder at once, so a client
   * built without calling either setter still gets them.
   */
  public TimeoutHttpClientBuilder(final OkHttpClient.Builder builder) {
    this.clientBuilder = builder;
    this.clientBuilder.connectTimeout(connectTimeoutValue);
    this.clientBuilder.readTimeout(readTimeoutValue);
  }

  /**
   * Returns the configured connection timeout.
   *
   * @return the connection timeout duration
   */
  @Override
  public Duration connectTimeout() {
    return this.connectTimeoutValue;
  }

  /**
   * Returns the configured read timeout.
   *
   * @return the read timeout duration
   */
  @Override
  public Duration readTimeout() {
    return this.readTimeoutValue;
  }

  /**
   * Sets the connection timeout and returns the builder instance for method chaining.
   *
   * @param timeout the connection timeout duration
   * @return this builder instance
   */
  @Override
  public HttpClientBuilder connectTimeout(final Duration timeout) {
    // Keeps the stored value and the OkHttp builder in step, so the getter reports what build()
    // will actually use.
    this.connectTimeoutValue = timeout;
    this.clientBuilder.connectTimeout(timeout);
    return this;
  }

  /**
   * Sets the read timeout and returns the builder instance for method chaining.
   *
   * @param timeout the read timeout duration
   * @return this builder instance
   */
  @Override
  public HttpClientBuilder readTimeout(final Duration timeout) {
    this.readTimeoutValue = timeout;
    this.clientBuilder.readTimeout(timeout);
    return this;
  }

  /**
   * Builds and returns a new {@link OkHttpClientAdapter} wrapping the configured OkHttp client.
   *
   * @return an instance of {@link OkHttpClientAdapter}
   */
  @Override
  public HttpClient build() {
    // Each call builds a fresh OkHttp client from the shared builder, so later setter calls only
    // affect clients built after them.
    return new OkHttpClientAdapter(this.clientBuilder.build());
  }
}
