/*
 * Stores the AI assistant options in one named section of a settings backend and reports changes
 * to property listeners. One shared instance is built lazily by getInstance, or replaced by
 * initialize with a given backend. Most getters read a key from the section and pass a function of
 * AppPreferences as the default source. Map-valued options such as the OpenAI and Azure settings
 * are kept as plain maps and turned into their config objects on each read. Each observable setter
 * reads the current value first, stores the new one, then fires a change with both.
 */
package t3.utils.ad.store;

import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import t3.utils.settings.store.observable.ObservableSettings;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderSettings;
import t3.utils.connman.ai.AzureAiConfig;
import t3.utils.connman.ai.TemperaturePreset;
import t3.utils.store.AppPreferences;

public class AiSettings implements ObservableSettings {

    static final String SECTION_NAME = "aiSettings";
    public static final String KEY_AI_HELPER_ENABLED = "aiHelperEnabled";
    public static final String KEY_AI_HELPER_MONGO_MCP_ENABLED = "aiHelperMongoMcpEnabled";
    public static final String KEY_AI_HELPER_LOCAL_MCP_ENABLED = "aiHelperLocalMcpEnabled";
    static final String KEY_AI_HELPER_MODEL = "aiHelperModel";
    static final String KEY_AI_HELPER_TEMPERATURE = "aiHelperTemperature";
    static final String KEY_OPEN_AI_SETTINGS = "openAiSettingsV2";
    public static final String KEY_CLAUDE_AI_SETTINGS = "claudeAiSettings";
    static final String KEY_AZURE_AI_SETTINGS = "azureAiSettingsV2";
    static final String KEY_AI_HELPER_MODEL_NAME = "aiHelperModelName";
    static final String KEY_CACHED_MODELS = "cachedModels";
    private final SettingsSection store;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Guards creation and replacement of the shared instance; it is static, so getInstance and
     * initialize share it.
     */
    private static final Object lock = new Object();
    /**
     * Volatile so a thread that sees a non-null reference outside the lock also sees a fully
     * constructed object.
     */
    private static volatile AiSettings instance;

    private AiSettings() {
        store = new SettingsSection(SECTION_NAME);
    }

    private AiSettings(SettingsBackend backend) {
        store = new SettingsSection(backend, SECTION_NAME);
    }

    public static AiSettings getInstance() {
        // Double-checked: the unlocked test skips locking once the instance exists, and the locked
        // test stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AiSettings();
                }
            }
        }
        return instance;
    }

    public static void initialize(SettingsBackend backend) {
        synchronized (lock) {
            // Replaces any existing instance unconditionally; references obtained earlier from
            // getInstance keep writing to their old section.
            instance = new AiSettings(backend);
        }
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return changeSupport;
    }

    public boolean isAiHelperEnabled() {
        return store.getOrDefault(KEY_AI_HELPER_ENABLED, Boolean.class, AppPreferences::isAiHelperEnabled);
    }

    public void setAiHelperEnabled(boolean enabled) {
        boolean old = isAiHelperEnabled();
        store.put(KEY_AI_HELPER_ENABLED, enabled);
        firePropertyChange(KEY_AI_HELPER_ENABLED, old, enabled);
    }

    public boolean isAiHelperMongoMcpEnabled() {
        // A missing value reads as false; this flag and the local MCP flag have no AppPreferences
        // fallback.
        return Optional.ofNullable(store.get(KEY_AI_HELPER_MONGO_MCP_ENABLED, Boolean.class)).orElse(false);
    }

    public void setAiHelperMongoMcpEnabled(boolean enabled) {
        boolean old = isAiHelperMongoMcpEnabled();
        store.put(KEY_AI_HELPER_MONGO_MCP_ENABLED, enabled);
        firePropertyChange(KEY_AI_HELPER_MONGO_MCP_ENABLED, old, enabled);
    }

    public boolean isAiHelperLocalMcpEnabled() {
        return Optional.ofNullable(store.get(KEY_AI_HELPER_LOCAL_MCP_ENABLED, Boolean.class)).orElse(false);
    }

    public void setAiHelperLocalMcpEnabled(boolean enabled) {
        boolean old = isAiHelperLocalMcpEnabled();
        store.put(KEY_AI_HELPER_LOCAL_MCP_ENABLED, enabled);
        firePropertyChange(KEY_AI_HELPER_LOCAL_MCP_ENABLED, old, enabled);
    }

    public AiProvider getAiHelperModel() {
        return store.getOrDefault(KEY_AI_HELPER_MODEL, AiProvider.class, AppPreferences::getAiHelperModel);
    }

    public void setAiHelperModel(AiProvider model) {
        AiProvider old = getAiHelperModel();
        store.put(KEY_AI_HELPER_MODEL, model);
        firePropertyChange(KEY_AI_HELPER_MODEL, old, model);
    }

    public TemperaturePreset getAiHelperTemperature() {
        TemperaturePreset temp = store.getOrDefault(KEY_AI_HELPER_TEMPERATURE, TemperaturePreset.class, AppPreferences::getAiHelperTemperature);
        // A null from the store or from the preferences fallback becomes
        // TemperaturePreset.DEFAULT.
        return temp == null ? TemperaturePreset.DEFAULT : temp;
    }

    public void setAiHelperTemperature(TemperaturePreset temperature) {
        TemperaturePreset old = getAiHelperTemperature();
        store.put(KEY_AI_HELPER_TEMPERATURE, temperature);
        firePropertyChange(KEY_AI_HELPER_TEMPERATURE, old, temperature);
    }

    public AiProviderSettings getOpenAiSettings() {
        // Reads the stored map, else the map form of the preferences' OpenAI settings; a null from
        // both yields a fresh AiProviderSettings.
        Map settings = getStoredMap(KEY_OPEN_AI_SETTINGS, (Function<AppPreferences, Map>) preferences -> preferences.getOpenAiSettings().toMap());
        return null == settings ? new AiProviderSettings() : AiProviderSettings.fromMap(settings);
    }

    public void setOpenAiSettings(AiProviderSettings settings) {
        AiProviderSettings old = getOpenAiSettings();
        store.put(KEY_OPEN_AI_SETTINGS, settings.toMap());
        // Listeners receive the map forms as old and new values, not the settings objects, as in
        // the Azure and Claude setters.
        firePropertyChange(KEY_OPEN_AI_SETTINGS, old.toMap(), settings.toMap());
    }

    public AzureAiConfig getAzureAiSettings() {
        Map settings = getStoredMap(KEY_AZURE_AI_SETTINGS, (Function<AppPreferences, Map>) preferences -> preferences.getAzureAiSettings().toMap());
        return null == settings ? new AzureAiConfig() : AzureAiConfig.fromMap(settings);
    }

    /**
     * Raw Function and Map types let one helper serve both the OpenAI and Azure lookups through an
     * unchecked cast.
     */
    private Map getStoredMap(String key, Function mapper) {
        return (Map) store.getOrDefault(key, Map.class, mapper);
    }

    public void setAzureAiSettings(AzureAiConfig settings) {
        AzureAiConfig old = getAzureAiSettings();
        store.put(KEY_AZURE_AI_SETTINGS, settings.toMap());
        firePropertyChange(KEY_AZURE_AI_SETTINGS, old.toMap(), settings.toMap());
    }

    public AiProviderSettings getClaudeAiSettings() {
        // Unlike OpenAI and Azure, Claude settings have no preferences fallback; a missing entry
        // gives a new AiProviderSettings.
        Map settings = store.get(KEY_CLAUDE_AI_SETTINGS, Map.class);
        return null == settings ? new AiProviderSettings() : AiProviderSettings.fromMap(settings);
    }

    public void setClaudeAiSettings(AiProviderSettings settings) {
        AiProviderSettings old = getClaudeAiSettings();
        store.put(KEY_CLAUDE_AI_SETTINGS, settings.toMap());
        firePropertyChange(KEY_CLAUDE_AI_SETTINGS, old.toMap(), settings.toMap());
    }

    public String getAiHelperModelName() {
        String modelName = store.get(KEY_AI_HELPER_MODEL_NAME, String.class);
        // Without a stored name, the model of the selected provider is used; for example, no
        // stored name and a stored provider yields that provider's getModel().
        return modelName != null ? modelName : getAiHelperModel().getModel();
    }

    public void setAiHelperModelName(String modelName) {
        String old = getAiHelperModelName();
        store.put(KEY_AI_HELPER_MODEL_NAME, modelName);
        firePropertyChange(KEY_AI_HELPER_MODEL_NAME, old, modelName);
    }

    public Map getCachedModels() {
        Map cachedModels = store.get(KEY_CACHED_MODELS, Map.class);
        if (cachedModels == null) {
            // Collections.emptyMap is immutable, so callers must not add to the result; they store
            // a new map through setCachedModels instead.
            return Collections.emptyMap();
        }
        return cachedModels;
    }

    public void setCachedModels(Map cachedModels) {
        // Stores the map as given and fires no property change, so listeners are not told of cache
        // updates.
        store.put(KEY_CACHED_MODELS, cachedModels);
    }
}
