/*
 * Fetches the model ids a provider offers for a given API key, trims them to a short list and
 * stores it in the shared settings cache. listModels dispatches on the provider. OpenAI uses a
 * plain HTTP GET whose JSON is filtered by chat family and a two-year age cutoff. Anthropic uses
 * its SDK client with the application's SSL and proxy settings, and any other provider yields an
 * empty list. Both fetch paths end in dedupeAndSort, which collapses dated variants of one base id
 * and orders by creation time. Non-empty results overwrite the provider's entry in the cache map
 * under its response key.
 */
package t3.utils.connman.ai;

import com.anthropic.client.okhttp.AnthropicOkHttpClient;
import com.anthropic.models.models.ModelInfo;
import com.anthropic.models.models.ModelListPage;
import com.azure.core.http.ProxyOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.Proxy;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

import t3.common.http.HttpRequest;
import t3.common.http.HttpResponse;
import t3.utils.ad.store.AiSettings;

public class ModelLister {
    // Keywords indicating non-chat models
    private static final Set<String> NON_CHAT_KEYWORDS = Set.of(
        "audio", "realtime", "image", "tts", "transcribe", "search",
        "codex", "deep-research", "instruct", "preview", "chat-latest",
        "pro", "nano"
    );

    // Cutoff: 2 years in seconds
    private static final long CUTOFF_SECONDS = 60 * 60 * 24 * 365 * 2;

    // Date suffix on a model id, most specific alternative first
    private static final Pattern DATE_SUFFIX_PATTERN = Pattern.compile(
        "-(\\d{4}-\\d{2}-\\d{2}|\\d{8}|\\d{4})$"
    );

    // Known OpenAI chat model families
    private static final Pattern CHAT_MODEL_PATTERN = Pattern.compile("^(gpt-|o\\d)");

    private final Gson gson;
    /**
     * Settings object whose cached-model map cacheModels reads and writes back; it is supplied by
     * the constructor's caller.
     */
    private final AiSettings modelCache;

    public ModelLister(AiSettings modelCache) {
        this.gson = new Gson();
        this.modelCache = modelCache;
    }

    /**
     * Network and parse errors propagate unchanged. An empty result leaves the cache as it was, so
     * a failed or empty fetch does not wipe a previously stored list.
     */
    public List<String> listModels(AiProvider provider, String apiKey) throws Exception {
        List<String> models;
        if (provider == AiProvider.OPENAI) {
            models = listOpenAiModels(apiKey);
        } else if (provider == AiProvider.CLAUDEAI) {
            models = listAnthropicModels(apiKey);
        } else {
            // No listing path exists for Azure, so an immutable empty list is returned and caching
            // is skipped.
            return Collections.emptyList();
        }

        if (!models.isEmpty()) {
            cacheModels(provider, models);
        }
        return models;
    }

    private List<String> listAnthropicModels(String apiKey) throws Exception {
        // The same trust manager factory feeds both the SSL context and the client's trust
        // manager, so the socket factory and the trust manager agree.
        var trustManagerFactory = t3.eldanex.gui.chatGPT.SslHelper.createTrustManagerFactory();
        var sslContext = t3.eldanex.gui.chatGPT.SslHelper.createSslContext(trustManagerFactory);

        t3.common.net.proxy.ProxyOptionsProvider proxy = new t3.common.net.proxy.ProxyOptionsProvider();
        // A null ProxyOptions means no proxy is configured, and the builder then receives
        // Optional.empty().
        ProxyOptions proxyOptions = proxy.getProxyOptions();

        ModelListPage response = AnthropicOkHttpClient.builder()
            .sslSocketFactory(sslContext.getSocketFactory())
            .proxy(proxyOptions != null
                ? Optional.of(new Proxy(proxyOptions.getType().toProxyType(), proxyOptions.getAddress()))
                : Optional.empty())
            .baseUrl(t3.eldanex.gui.chatGPT.model.AnthropicConfig.resolveBaseUrl())
            .trustManager((X509TrustManager) trustManagerFactory.getTrustManagers()[0])
            .apiKey(apiKey)
            .build()
            .models()
            .list();

        // Map of model ID -> created timestamp
        Map<String, Long> allModels = new HashMap<>();
        // Unlike the OpenAI path, Anthropic ids are not filtered by family or age; only
        // deduplication and ordering apply. A repeated id keeps the last timestamp seen.
        for (ModelInfo modelInfo : response.data()) {
            allModels.put(modelInfo.id(), modelInfo.createdAt().toEpochSecond());
        }
        return dedupeAndSort(new ArrayList<>(allModels.keySet()), allModels);
    }

    private List<String> listOpenAiModels(String apiKey) throws Exception {
        // Base URL comes from the OpenAI configuration, so a configured alternative endpoint is
        // also queried at /models.
        String urlString = t3.eldanex.gui.chatGPT.model.OpenAiConfig.resolveBaseUrl() + "/models";
        URI url = new URI(urlString);

        var request = HttpRequest.builder()
                .uri(url)
                .header("Authorization", "Bearer " + apiKey);

        HttpResponse response = request.send();

        // Any status other than 200 aborts with a RuntimeException carrying the code, and the body
        // is not parsed.
        if (response.statusCode() != 200) {
            throw new RuntimeException("OpenAI API returned status " + response.statusCode());
        }

        JsonObject jsonResponse = gson.fromJson(response.body(), JsonObject.class);
        // Expects a top-level object holding a data array of model objects.
        return filterOpenAiModels(jsonResponse.getAsJsonArray("data"));
    }

    private List<String> filterOpenAiModels(JsonArray data) {
        // Example: CUTOFF_SECONDS is 63,072,000 (730 days), so a model created 731 days ago is
        // dropped and one created 729 days ago is kept.
        long cutoffTimestamp = Instant.now().getEpochSecond() - CUTOFF_SECONDS;
        // These three counters only feed the log line below.
        int initial = data.size();
        int afterChatFilter = 0;
        int afterAgeFilter = 0;

        // Map of model ID -> created timestamp
        Map<String, Long> allModels = new HashMap<>();

        for (JsonElement element : data) {
            JsonObject modelObj = element.getAsJsonObject();
            // Each element must carry id and created fields. created is read as epoch seconds so
            // it can be compared with the cutoff.
            String id = modelObj.get("id").getAsString();
            long created = modelObj.get("created").getAsLong();

            // The chat filter runs before the age filter, so afterChatFilter counts chat models of
            // any age.
            if (!isChatModel(id)) {
                continue;
            }
                
            afterChatFilter++;

            if (created < cutoffTimestamp) {
                continue;
            }
                
            afterAgeFilter++;

            allModels.put(id, created);
        }
        List<String> deduplicatedModels = dedupeAndSort(new ArrayList<>(allModels.keySet()), allModels);
        Logger.info("OpenAI model filtering: {} total → {} chat models → {} after age cutoff → {} after dedup", initial, afterChatFilter, afterAgeFilter, deduplicatedModels.size());
        return deduplicatedModels;
    }

    /**
     * Example: for ids model-1234, model-5678 and model, the bare model is kept and both dated ids
     * are dropped because their base is present. Without the bare id, model-5678 survives as the
     * one that sorts last as a string.
     */
    private List<String> dedupeAndSort(List<String> allModels, Map<String, Long> createdMap) {
        // Separate bare models (no date suffix) from dated models
        Set<String> bareModels = new LinkedHashSet<>();
        Map<String, String> dateSuffixed = new HashMap<>();

        for (String model : allModels) {
            Matcher matcher = DATE_SUFFIX_PATTERN.matcher(model);
            if (!matcher.find()) {
                bareModels.add(model);
                continue;
            }
            
            // base is the id with its matched suffix removed; for example, model-1234 gives model.
            String base = model.substring(0, matcher.start());
            dateSuffixed.merge(base, model, (existing, newVal) -> {
                // Keep the more recently dated version
                return newVal.compareTo(existing) > 0 ? newVal : existing;
            });
        }

        List<String> result = new ArrayList<>(bareModels);
        // A dated survivor is dropped when a bare id with the same base exists, so the undated
        // alias wins.
        dateSuffixed.entrySet().stream()
            .filter(e -> !bareModels.contains(e.getKey()))
            .map(Map.Entry::getValue)
            .forEach(result::add);

        // Sort by timestamp descending, then alphabetically
        result.sort((a, b) -> {
            // Ids missing from the map count as timestamp 0 and sort last.
            long tsA = createdMap.getOrDefault(a, 0L);
            long tsB = createdMap.getOrDefault(b, 0L);
            if (tsA != tsB) {
                return Long.compare(tsB, tsA); // Descending
            }
            // Equal timestamps fall back to string order, so the output is deterministic.
            return a.compareTo(b);
        });

        return result;
    }

    /**
     * An id must start with gpt- or with o followed by a digit, and its lowercase form must
     * contain none of the keywords. For example, gpt-4o-mini passes, while o1-pro fails on the
     * substring pro. Because keywords match as substrings anywhere, one keyword can exclude
     * unrelated ids too.
     */
    private boolean isChatModel(String modelId) {
        if (!CHAT_MODEL_PATTERN.matcher(modelId).find()) {
            return false;
        }
        String lower = modelId.toLowerCase();
        return NON_CHAT_KEYWORDS.stream().noneMatch(lower::contains);
    }

    private void cacheModels(AiProvider provider, List<String> models) {
        // A null key means the provider has no cache slot, as for AZUREAI.
        String providerKey = provider.getApiResponseKey();
        if (providerKey == null) {
            return;
        }

        // The cached map is copied, edited and passed back through the setter. Only this
        // provider's entry is replaced, and the others stay as they were.
        Map<String, List<String>> all = new HashMap<>(modelCache.getCachedModels());
        all.put(providerKey, models);
        modelCache.setCachedModels(all);
    }
}
