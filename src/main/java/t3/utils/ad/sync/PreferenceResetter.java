/*
 * Resets the keys in the SettingsDefinitions preferences list to the values of a newly constructed
 * AppPreferences and loads the result back.
 */
package t3.utils.ad.sync;

import java.util.List;
import java.util.Map;

import t3.utils.store.AppPreferences;
import t3.utils.store.SettingsDefinitions;

public class PreferenceResetter {

    public static void resetPreferences(AppPreferences settings) {
        Map settingsMap = settings.toMap();

        List preferencesList = SettingsDefinitions.getPreferencesList();

        Map defaultSettingsMap = new AppPreferences().toMap();

        for (String key : (List<String>) preferencesList) {
            // replace only touches keys already in the map.
            settingsMap.replace(key, defaultSettingsMap.get(key));
        }

        settings.loadFromMap(settingsMap);
    }
}
