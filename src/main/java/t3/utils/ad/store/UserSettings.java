/*
 * Tracks onboarding completion, the save-application-state choice and the set of accepted EULA
 * versions in one observable settings section. Reads fall back to functions of AppPreferences, and
 * setters fire property changes with old and new values. Session restore and EULA checks are
 * derived from these stored values.
 */
package t3.utils.ad.store;

import java.beans.PropertyChangeSupport;
import java.util.Set;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.gui.eula.EulaVersion;
import t3.utils.store.AppPreferences;
import t3.utils.settings.store.observable.ObservableSettings;

public class UserSettings implements ObservableSettings {
    public static final String KEY_HAS_FINISHED_ONBOARDING = "hasFinishedOnboarding";
    public static final String KEY_SAVE_APPLICATION_STATE = "saveApplicationState";

    public static final String KEY_ACCEPTED_EULA_VERSIONS = "acceptedEulaVersions";

    static final String SECTION_NAME = "userSettings";
    private static final Object lock = new Object();
    private static volatile UserSettings instance;
    private final SettingsSection store;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private UserSettings() {
        store = new SettingsSection(SECTION_NAME);
    }

    UserSettings(SettingsBackend backend) {
        store = new SettingsSection(backend, SECTION_NAME);
    }

    public static UserSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserSettings();
                }
            }
        }
        return instance;
    }

    public static void initialize(SettingsBackend backend) {
        synchronized (lock) {
            // Replaces the shared instance; code holding the previous one keeps its section and
            // listeners.
            instance = new UserSettings(backend);
        }
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return changeSupport;
    }

    public boolean isHasFinishedOnboarding() {
        return store.getOrDefault(KEY_HAS_FINISHED_ONBOARDING, Boolean.class, AppPreferences::isHasFinishedOnboarding);
    }

    public void setHasFinishedOnboarding(boolean b) {
        boolean old = isHasFinishedOnboarding();
        store.put(KEY_HAS_FINISHED_ONBOARDING, b);
        firePropertyChange(KEY_HAS_FINISHED_ONBOARDING, old, b);
    }

    /**
     * Returns a boxed Boolean that may be null, unlike the other getters; shouldRestoreSession
     * handles that case.
     */
    public Boolean getSaveApplicationState() {
        return store.getOrDefault(KEY_SAVE_APPLICATION_STATE, Boolean.class, AppPreferences::getSaveApplicationState);
    }

    public void setSaveApplicationState(Boolean b) {
        Boolean old = getSaveApplicationState();
        store.put(KEY_SAVE_APPLICATION_STATE, b);
        firePropertyChange(KEY_SAVE_APPLICATION_STATE, old, b);
    }

    public boolean shouldRestoreSession() {
        // The feature flag is checked first and short-circuits; otherwise a null saved choice
        // falls back to the preferences default. For example, flag on, a null choice and a default
        // of true gives true.
        return FeatureFlags2.hasFeature(Feature.SESSION_RESTORE) &&
                (getSaveApplicationState() != null ? getSaveApplicationState() : AppPreferences.getInstance().isSaveApplicationStateDefault());
    }

    public Set getAcceptedEulaVersions() {
        // Elements are compared with EulaVersion.getVersion() values by isEulaAccepted.
        return store.getOrDefault(KEY_ACCEPTED_EULA_VERSIONS, Set.class, AppPreferences::getAcceptedEulaVersions);
    }

    public void setAcceptedEulaVersions(Set acceptedEulaVersions) {
        Set old = getAcceptedEulaVersions();
        store.put(KEY_ACCEPTED_EULA_VERSIONS, acceptedEulaVersions);
        firePropertyChange(KEY_ACCEPTED_EULA_VERSIONS, old, acceptedEulaVersions);
    }

    public boolean isEulaAccepted(EulaVersion version) {
        // Membership test on the version value; a null version argument throws.
        return getAcceptedEulaVersions().contains(version.getVersion());
    }

    public void acceptEula(EulaVersion version) {
        // Adds to the returned set in place, so that set must be mutable, then stores it through
        // the setter to persist it and fire a change.
        Set acceptedEulas = getAcceptedEulaVersions();
        acceptedEulas.add(version.getVersion());
        setAcceptedEulaVersions(acceptedEulas);
    }

}
