/*
 * Describes a sort key generator step whose fixed title contains a newline, so it spans two lines;
 * any plan stage is accepted as input.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class SortKeyGeneratorStage extends StageBase {
    public SortKeyGeneratorStage(PlanStage planStage) {
        super(planStage);
    }

    @Override
    public String getTitle() {
        return "Sort key\ngenerator";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/SortKeyGeneratorStageStep.md";
    }
}
