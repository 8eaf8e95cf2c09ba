/*
 * A scheduled task wrapper around a MaskingJob: it holds the job and, when run, passes the job's
 * runnable units, with null as the second argument, to the job's own run method.
 */
package t3.task;

import app.task.Task;
import app.task.ui.AppAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;

/**
 * A saved data masking job: copies each unit's source collection to its target collection with
 * the unit's masking rules applied. A scheduled run runs the enabled units.
 */
public class DataMaskingTask extends Task {

	private MaskingJob job;

	public DataMaskingTask(String name, MaskingJob job) {
		super(name);
		this.job = job;
	}

	@Override
	public AppAction getType() {
		return AppAction.DATA_MASKING;
	}

	public MaskingJob getJob() {
		return job;
	}

	public void setJob(MaskingJob job) {
		this.job = job;
	}

	/** The job, which holds the source and target connections. */
	public MaskingJob getMaskingSource() {
		return job;
	}

	@Override
	protected void execute() throws Exception {
		// Only the units getRunnableUnits returns are run, and the job must have been set before
		// the run.
		job.run(job.getRunnableUnits(), null);
	}
}
