/*
 * The application-wide ManagedPropertyStore, loaded from default_store.properties, with its save
 * registered with FeatureFlags2.
 */
package t3.utils.store;

import app.utils.AppPaths;
import app.utils.FeatureFlags2;

public class DefaultStore {

    public static ManagedPropertyStore getDefault() {
        return DEFAULT;
    }

    private static final ManagedPropertyStore DEFAULT = ManagedPropertyStore.fromFile(AppPaths.resolve("default_store.properties").toFile());

    static {
        // Must follow DEFAULT's initialiser, because static initialisers run in text order and the
        // method reference needs a non-null DEFAULT.
        FeatureFlags2.register(DEFAULT::save);
    }

}
