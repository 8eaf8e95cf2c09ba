package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.AiHelperTelemetry;

/**
 * Run button handler.
 */
class RunTaskListener extends SelectionAdapter {

   final String taskName;

   final TaskToolBar owner;

   RunTaskListener(TaskToolBar toolBar, String taskName) {
      owner = toolBar;
      this.taskName = taskName;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      // Telemetry is logged before the run starts, so it is recorded even if the run fails.
      AiHelperTelemetry.INSTANCE.logRunTaskUnits(owner.task.getDescriptor().getType(), taskName, true);
      owner.task.run();
   }
}
