/*
 * Describes an OR step, titled over two lines as a union with deduplication, with any plan stage
 * as input.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class OrStage extends StageBase {
    public OrStage(PlanStage planStage) {
        super(planStage);
    }

    @Override
    public String getTitle() {
        return "Union +\ndeduplicate";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/OrStageStep.md";
    }
}
