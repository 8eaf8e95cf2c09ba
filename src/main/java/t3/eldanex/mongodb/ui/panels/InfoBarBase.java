package t3.eldanex.mongodb.ui.panels;

import t3.eldanex.mongodb.ui.split.SplitWeights;

/**
 * Layout settings shared by the query builder's panels.
 */
public final class InfoBarBase
{
  /** Whether the condition rows show the type of their values as a label. */
  private static boolean typeLabelVisible;

  private InfoBarBase() {
  }

  public static boolean isTypeLabelVisible() {
    return typeLabelVisible;
  }

  /** Shows the type labels when hidden, hides them when shown. */
  public static void toggleTypeLabel() {
    typeLabelVisible = !typeLabelVisible;
  }

  /**
   * Saves the weights of a panel's sash under the given key.
   */
  public static void storeWeights(String key, int[] weights) {
    SplitWeights.store(key, weights);
  }
}
