package t3.eldanex.mongodb.ui.panels;

import t3.eldanex.mongodb.ui.split.SplitWeights;

/**
 * Layout settings shared by the query builder's panels.
 */
public final class InfoBarBase
{
  private InfoBarBase() {
  }

  /**
   * Saves the weights of a panel's sash under the given key.
   */
  public static void storeWeights(String key, int[] weights) {
    SplitWeights.store(key, weights);
  }
}
