/*
 * Describes an end-of-file step with a fixed title and help document, overriding neither the row
 * count nor the summary.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class EofStage extends StageBase {
    public EofStage(PlanStage planStage) {
        super(planStage);
    }

    @Override
    public String getTitle() {
        return "EOF";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/EOFStageStep.md";
    }
}
