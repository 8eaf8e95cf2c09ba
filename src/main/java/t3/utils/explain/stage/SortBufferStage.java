/*
 * Describes a sort buffer step whose fixed title contains a newline, so it spans two lines; any
 * plan stage is accepted as input.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class SortBufferStage extends StageBase {
    public SortBufferStage(PlanStage planStage) {
        super(planStage);
    }

    @Override
    public String getTitle() {
        return "Sort\nbuffer";
    }

    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/SortBufferStageStep.md";
    }
}
