/*
 * A synchronous Azure pipeline policy that rewrites request URLs by prefix. forBaseUrl returns
 * null when no rewrite is needed, so a caller adds the policy only when one is returned.
 */
package t3.eldanex.gui.chatGPT.integration;

import com.azure.core.http.HttpPipelineCallContext;
import com.azure.core.http.HttpRequest;
import com.azure.core.http.policy.HttpPipelinePolicy;
import com.azure.core.http.policy.HttpPipelineSyncPolicy;

/**
 * Sends requests addressed to a provider's own base URL to another base URL instead (the base-URL
 * setting of {@link t3.eldanex.gui.chatGPT.model.OpenAiConfig}), keeping path and query. Other
 * requests pass unchanged.
 */
public final class BaseUrlPolicy extends HttpPipelineSyncPolicy {

	private final String from;
	private final String to;

	public BaseUrlPolicy(String from, String to) {
		// Both values lose surrounding spaces and trailing slashes, so the rest of the path joins
		// the new base without a doubled slash.
		this.from = stripSlash(from);
		this.to = stripSlash(to);
	}

	/** A policy for the pipeline, or null when the target is the provider's own address. */
	public static HttpPipelinePolicy forBaseUrl(String providerBaseUrl, String baseUrl) {
		// Trailing slashes are ignored in the comparison, so a setting that differs from the
		// provider's address only by a final slash also gives null.
		if (baseUrl == null || stripSlash(baseUrl).equals(stripSlash(providerBaseUrl))) {
			return null;
		}
		return new BaseUrlPolicy(providerBaseUrl, baseUrl);
	}

	@Override
	protected void beforeSendingRequest(HttpPipelineCallContext context) {
		HttpRequest request = context.getHttpRequest();
		String url = request.getUrl().toString();
		// With from X and to Y, a request to X/v1/messages?a=1 is sent to Y/v1/messages?a=1, and a
		// URL that does not start with X is left alone.
		if (url.startsWith(from)) {
			request.setUrl(to + url.substring(from.length()));
		}
	}

	private static String stripSlash(String url) {
		String value = url.trim();
		while (value.endsWith("/")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}
}
