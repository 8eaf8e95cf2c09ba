package t3.eldanex.gui.aggregation;

/**
 * Mutable pairing of a label string with a stage, plus an owner stage that is fixed when the
 * holder is constructed.
 */
public class StageLabelHolder {
  public StageEntry stage;
  public String label;
  final StageEntry owner;

  public StageLabelHolder(StageEntry owner, StageEntry stage, String label) {
    this.owner = owner;
    this.stage = stage;
    this.label = label;
  }
}
