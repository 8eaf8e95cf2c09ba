package t3.utils.explain;

/**
 * One step of the processing a plan stage does, as drawn in the visual explain.
 */
public interface PlanStep {

	/**
	 * Marks this step as the last one of its plan stage; the last step carries the stage's time.
	 */
	void finish();
}
