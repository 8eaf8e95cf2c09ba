/*
 * Describes a projection step that shares its title and help document path with the other two
 * projection stage classes, so all three render alike.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;

public class ProjectionStage extends StageBase {
    public ProjectionStage(PlanStage planStage) {
        super(planStage);
    }

    @Override
    public String getTitle() {
        return "Projection";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/ProjectionStageStep.md";
    }

}
