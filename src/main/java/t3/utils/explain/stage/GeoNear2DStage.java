/*
 * Wraps a 2D geo-near plan as a step, taking its row count from the plan's needTime counter rather
 * than from needYield as several sibling stages do.
 */
package t3.utils.explain.stage;

import t3.utils.explain.PlanStage;
import t3.utils.explain.StageBase;
import t3.utils.explain.plan.GeoNear2DPlan;

public class GeoNear2DStage extends StageBase {
    public GeoNear2DStage(GeoNear2DPlan plan) {
        super(plan);
    }

    @Override
    public long getRowCount() {
        return getGeoNear2DPlan().getNeedTime();
    }

    public GeoNear2DPlan getGeoNear2DPlan() { return (GeoNear2DPlan)super.getInput(); }

    @Override
    public String getTitle() {
        // The embedded newline splits the title into two lines.
        return "Near 2D\ncoordinates";
    }
    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/GeoNear2DStageStep.md";
    }
    @Override
    public PlanStage getInput() { return getGeoNear2DPlan(); }
}
