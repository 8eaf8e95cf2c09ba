/*
 * Describes a limit step with a fixed title and help document path, accepting any plan stage as
 * its wrapped input.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class LimitStage extends StageBase {
    public LimitStage(PlanStage planStage) {
        super(planStage);
    }

    @Override
    public String getTitle() {
        return "Limit";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/LimitStageStep.md";
    }
}
