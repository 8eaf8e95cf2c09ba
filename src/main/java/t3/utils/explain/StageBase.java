/*
 * Base of the visual steps a PlanStage turns into: each step points back at its stage, reads row
 * counts and times from it, and loads a markdown help page from the class path. getPlanStages
 * calls finish on the last step of a stage, so only that step returns true from isDefault.
 * getAddedMillis subtracts the slowest child's time from the stage's own time.
 */
package t3.utils.explain;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the steps drawn in the visual explain. A {@link PlanStage} builds one or more steps;
 * each step has a title, a help page, the number of rows it passed on and optionally a summary
 * of the storage it read.
 */
public abstract class StageBase implements PlanStep {

	private final PlanStage input;
	private boolean last = false;

	/**
	 * @param input the plan stage this step belongs to
	 */
	protected StageBase(PlanStage input) {
		this.input = input;
	}

	/**
	 * @return the plan stage this step belongs to
	 */
	public PlanStage getInput() {
		return input;
	}

	/** Same as {@link #getInput()}. */
	public PlanStage getSource() {
		return getInput();
	}

	/**
	 * @return the title shown in the step box; may hold several lines
	 */
	public abstract String getTitle();

	/**
	 * @return the class path resource holding the help page of the step
	 */
	protected abstract String getDocPath();

	/**
	 * Loads the help page of the step.
	 *
	 * @return the help text (markdown) or null when the page is not available
	 */
	public String getHelpText() {
		String path = getDocPath();
		if (path == null) {
			return null;
		}
		ClassLoader loader = StageBase.class.getClassLoader();
		// try-with-resources accepts a null resource and skips closing it, so a missing class
		// loader and a missing page both end in the null return below.
		try (InputStream in = loader == null ? null : loader.getResourceAsStream(path)) {
			if (in == null) {
				return null;
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A read error is treated like a missing page.
			return null;
		}
	}

	/**
	 * @return the number of rows this step passed on, or a negative number when unknown
	 */
	public long getRowCount() {
		return input == null ? -1 : input.getNReturned();
	}

	/**
	 * @return what the step read from storage, or null for steps that read nothing
	 */
	public StageSummary getSummary() {
		return null;
	}

	/**
	 * @return true when the step fetches documents in random order
	 */
	public boolean needsFetch() {
		return false;
	}

	@Override
	public void finish() {
		last = true;
	}

	/**
	 * @return true for the last step of its plan stage, the one that carries the stage's time
	 */
	public boolean isDefault() {
		return last;
	}

	/**
	 * @return the milliseconds the plan stage added to the query time (its own time minus the
	 *         slowest child's), or -1 when the time was not reported
	 */
	public long getAddedMillis() {
		if (input == null || input.getExecutionTimeMillis() < 0) {
			return -1;
		}
		// A child reporting -1 only matters when every child does, because any reported time is
		// larger in the max.
		long childMax = input.getChildren().stream().mapToLong(PlanStage::getExecutionTimeMillis).max().orElse(-1L);
		if (childMax < 0) {
			return input.getExecutionTimeMillis();
		}
		// A stage of 40 ms whose children took 10 and 25 ms adds 15; with no timed children it
		// adds the full 40.
		return Math.max(0, input.getExecutionTimeMillis() - childMax);
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
