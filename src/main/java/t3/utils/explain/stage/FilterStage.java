/*
 * Describes a filter step with a fixed title and help document path, taking any plan stage as its
 * input.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class FilterStage extends StageBase {
    public FilterStage(PlanStage planStage) {
        super(planStage);
    }

    @Override
    public String getTitle() {
        return "Filter";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/FilterStageStep.md";
    }
}
