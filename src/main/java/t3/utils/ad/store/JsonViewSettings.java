/*
 * Holds one JSON-view option, whether arrays and objects are cut off, in its own settings section
 * and notifies property listeners when it is set. The shared instance is created lazily by
 * getInstance or replaced through initialize.
 */
package t3.utils.ad.store;

import java.beans.PropertyChangeSupport;

import t3.utils.settings.store.observable.ObservableSettings;

public class JsonViewSettings implements ObservableSettings {

    public static final String KEY_CUTOFF_ARRAYS_AND_OBJECTS = "cutoffArraysAndObjects";
    static final String SECTION_NAME = "jsonViewSettings";
    private static final Object lock = new Object();
    private static volatile JsonViewSettings instance;
    private final SettingsSection store;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);


    private JsonViewSettings() {
        store = new SettingsSection(SECTION_NAME);
    }

    /**
     * Package-private, so code in this package can build an instance over a chosen backend without
     * touching the shared one.
     */
    JsonViewSettings(SettingsBackend backend) {
        store = new SettingsSection(backend, SECTION_NAME);
    }

    public static JsonViewSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new JsonViewSettings();
                }
            }
        }
        return instance;
    }

    public static void initialize(SettingsBackend backend) {
        synchronized (lock) {
            instance = new JsonViewSettings(backend);
        }
    }

    public void setCutoffArraysAndObjects(boolean b) {
        boolean old = isCutoffArraysAndObjects();
        store.put(KEY_CUTOFF_ARRAYS_AND_OBJECTS, b);
        firePropertyChange(KEY_CUTOFF_ARRAYS_AND_OBJECTS, old, b);
    }

    public Boolean isCutoffArraysAndObjects() {
        // Falls back to false without consulting the preferences object; the boxed Boolean is
        // returned as the store gives it.
        return store.getOrDefault(KEY_CUTOFF_ARRAYS_AND_OBJECTS, Boolean.class, preferences -> false);
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return changeSupport;
    }

}
