/*
 * A callback for settings changes and for the model list that validation returns.
 */
package t3.utils.connman.ai;

import java.util.List;

public interface ModelListener {
    void onSettingsChanged();
    void applyModels(boolean valid, List<String> models);
}
