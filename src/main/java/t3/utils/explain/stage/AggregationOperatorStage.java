/*
 * Describes an aggregation operator step whose title is a label supplied by the caller rather than
 * a fixed string, with its own help document path.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class AggregationOperatorStage extends StageBase {
    /**
     * Set once in the constructor and returned unchanged as the title.
     */
    private final String label;

    public AggregationOperatorStage(String label, PlanStage planStage) { super(planStage); this.label = label; }

    @Override
    public String getTitle() {
        return label;
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/AggregationOperatorStageStep.md";
    }
}
