/*
 * Titles the step with the wrapped plan stage's own label instead of a fixed string, and points at
 * the unknown-step help document.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class UnknownStage extends StageBase {
    public UnknownStage(PlanStage planStage) { super(planStage); }

    @Override
    public String getTitle() {
        return getInput().getLabel();
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/UnknownStageStep.md";
    }
}
