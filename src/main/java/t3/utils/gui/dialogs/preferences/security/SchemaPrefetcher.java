package t3.utils.gui.dialogs.preferences.security;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The parts of the program that keep secrets of their own under the password vault, told when the
 * key store changes: {@link #keyStoreListeners} on a switch back to the default key store,
 * {@link #defaultMigrators} and {@link #privateMigrators} on a switch to a new master password from
 * the default or from a private key store. A part adds itself to the lists it needs.
 */
public final class SchemaPrefetcher {

	public static final List<KeyStoreListener> keyStoreListeners = new CopyOnWriteArrayList<>();
	public static final List<DefaultKeyStoreMigrator> defaultMigrators = new CopyOnWriteArrayList<>();
	public static final List<PrivateKeyStoreMigrator> privateMigrators = new CopyOnWriteArrayList<>();

	private SchemaPrefetcher() {
	}
}
