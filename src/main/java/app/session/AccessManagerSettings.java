package app.session;

import java.beans.PropertyChangeSupport;

import t3.utils.ad.store.SettingsBackend;
import t3.utils.ad.store.SettingsSection;
import t3.utils.settings.store.observable.ObservableSettings;

/**
 * This class is responsible for managing the local settings of the Access Manager service.
 */
public class AccessManagerSettings implements ObservableSettings {

    /**
     * The name of the settings group used to store all settings related to the Access Manager service.
     */
    static final String SETTINGS_GROUP = "accessManagerSettings";

    /**
     * The key for Access Manager endpoint setting
     */
    public static final String ENDPOINT_KEY = "accessManagerEndpoint";

    /**
     * The key for Access Manager enabled setting
     */
    public static final String ENABLED_KEY = "accessManagerEnabled";

    /**
     * The settings group used to store the settings.
     */
    private final SettingsSection settings;


    /**
     * The singleton instance of the AccessManagerSettings class that manages the settings for the Access Manager service.
     */
    private static volatile AccessManagerSettings instance;
    /**
     * Guards both lazy creation and initialize.
     */
    private static final Object lock = new Object();
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Private constructor creating the settings with the default backend.
     */
    private AccessManagerSettings() {
        settings = new SettingsSection(SETTINGS_GROUP);
    }

    /**
     * Private constructor used to create the Settings object.
     *
     * @param settingsBackend The SettingsBackend used to load or save settings.
     */
    private AccessManagerSettings(SettingsBackend settingsBackend) {
        settings = new SettingsSection(settingsBackend, SETTINGS_GROUP);
    }

    /**
     * Gets the singleton instance of the AccessManagerSettings class.
     * If the instance has not been created yet, it creates a new instance using the default constructor.
     * Uses double-checked locking to ensure thread-safety.
     *
     * @return The singleton instance of the AccessManagerSettings class.
     */
    public static AccessManagerSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AccessManagerSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Initializes the singleton instance of the AccessManagerSettings class.
     *
     * @param settingsBackend The SettingsBackend used to load or save settings.
     */
    public static void initialize(SettingsBackend settingsBackend) {
        synchronized (lock) {
            // Replaces any existing instance, so earlier holders keep the old settings object.
            instance = new AccessManagerSettings(settingsBackend);
        }
    }

    /**
     * Sets the Access Manager endpoint setting to the provided value.
     * If the setting already exists, it will be overwritten.
     *
     * @param endpoint The new Access Manager endpoint setting value
     */
    public void setEndpoint(String endpoint) {
        final String oldValue = getEndpoint();
        settings.put(ENDPOINT_KEY, endpoint);
        firePropertyChange(ENDPOINT_KEY, oldValue, endpoint);
    }

    /**
     * Returns the Access Manager endpoint setting.
     *
     * @return The Access Manager endpoint setting
     */
    public String getEndpoint() {
        return settings.get(ENDPOINT_KEY, String.class);
    }

    /**
     * Sets the enabled setting for the Access Manager service.
     *
     * @param enabled The value to set for the enabled setting.
     */
    public void setEnabled(boolean enabled) {
        // Reads the current flag as the old value and fires under ENABLED_KEY, so listeners see an
        // enabled change when the enabled flag changes.
        final boolean oldValue = isEnabled();
        settings.put(ENABLED_KEY, enabled);
        firePropertyChange(ENABLED_KEY, oldValue, enabled);
    }


    /**
     * Determines whether the Access Manager is currently enabled.
     *
     * @return The current Access Manager is enabled state.
     */
    public boolean isEnabled() {
        // Defaults to false when nothing is stored.
        return settings.getWithDefault(ENABLED_KEY, Boolean.class, (t) -> false);
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }
}
