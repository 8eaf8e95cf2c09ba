/*
 * A lazily built singleton over the generalSettings section that stores the proxy configuration as
 * a map and announces each change through its PropertyChangeSupport.
 */
package t3.utils.ad.store;

import java.beans.PropertyChangeSupport;
import java.util.Map;

import t3.common.net.proxy.ProxyConfig;
import t3.utils.settings.store.observable.ObservableSettings;

/**
 * Singleton for the generalSettings section (application-wide settings such as the proxy). Every
 * change is announced to the listeners registered through {@link #addListener}.
 */
public class GeneralSettingsStore implements ObservableSettings {

	static final String SECTION_NAME = "generalSettings";
	static final String KEY_PROXY_CONFIG = "proxyConfig";
	private static final Object lock = new Object();
	/**
	 * Volatile, so a thread that sees the instance outside the lock also sees it fully built.
	 */
	private static volatile GeneralSettingsStore instance;
	private final SettingsSection store;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private GeneralSettingsStore() {
		store = new SettingsSection(SECTION_NAME);
	}

	/**
	 * Returns the shared instance, built on first use (double-checked locking on a volatile field).
	 */
	public static GeneralSettingsStore getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new GeneralSettingsStore();
				}
			}
		}
		return instance;
	}

	@Override
	public PropertyChangeSupport getPropertyChangeSupport() {
		return changeSupport;
	}

	/**
	 * Stores the proxy configuration (as its map form) and tells the listeners.
	 */
	public void setProxyConfig(ProxyConfig proxyConfig) {
		// The old value is read before the put so listeners get the maps from before and after; a
		// null config stores null under the key.
		Map old = store.get(KEY_PROXY_CONFIG, Map.class);
		Map value = proxyConfig != null ? proxyConfig.toMap() : null;
		store.put(KEY_PROXY_CONFIG, value);
		firePropertyChange(KEY_PROXY_CONFIG, old, value);
	}
}
