package t3.eldanex.gui.aggregation;

/**
 * Three display states for the results panel: empty, an execution placeholder, or showing results.
 */
enum ResultPanelState {
  Empty,
  ExecutionPlaceholder,
  Results,
}
