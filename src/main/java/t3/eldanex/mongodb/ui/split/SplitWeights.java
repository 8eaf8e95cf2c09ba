package t3.eldanex.mongodb.ui.split;

import t3.utils.store.AppPreferences;

/**
 * Keeps the weights of split panes in the preferences, by the split's key, so a split opens again
 * with the sizes it was left with.
 */
public final class SplitWeights
{
  private SplitWeights() {
  }

  public static void store(String key, int[] weights) {
    if (key == null || weights == null) return;
    
    AppPreferences.getInstance().sashStore().putWeights(key, weights);
  }

  /** Saves the weights of the split that holds the view, under the kind of the view. */
  public static void save(Object view, int[] weights) {
    store(view.getClass().getName(), weights);
  }

  /** The weights saved for the split that holds a view of this kind, or the default. */
  public static int[] load(Object view, int[] defaultWeights) {
    return AppPreferences.getInstance().sashStore().get(view.getClass().getName(), defaultWeights);
  }
}
