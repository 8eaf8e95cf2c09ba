/*
 * Titles the step with the wrapped plan stage's own label instead of a fixed string, and points at
 * the help document for unavailable steps.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class UnavailableStage extends StageBase {
    public UnavailableStage(PlanStage planStage) {
        super(planStage);
    }

    @Override
    public String getTitle() {
        return getInput().getLabel();
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/UnavailableStep.md";
    }
}
