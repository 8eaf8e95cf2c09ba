/*
 * Holds an optional PlanPresenter, null until setPlan; getPlan2, getPresenter and context all
 * return that same reference.
 */
package t3.utils.explain.ui;

public class PlanHolder {

    private PlanPresenter plan = null;

    public void setPlan(PlanPresenter plan) {
        this.plan = plan;
    }

    public PlanPresenter getPlan2() {
        return plan;
    }

    public PlanPresenter getPresenter() {
        return plan;
    }

    public PlanPresenter context() {
        return plan;
    }

}
