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

   /** Set when the listener serves the "Run" item of the tasks tree's context menu. */
   final TaskContextMenu menu;

   RunTaskListener(TaskToolBar toolBar, String taskName) {
      owner = toolBar;
      this.taskName = taskName;
      this.menu = null;
   }

   /** Runs the tasks selected in the tasks tree. */
   RunTaskListener(TaskContextMenu menu) {
      this.owner = null;
      this.taskName = null;
      this.menu = menu;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      if (menu != null) {
         menu.owner.executeTask();
         return;
      }
      // Telemetry is logged before the run starts, so it is recorded even if the run fails.
      AiHelperTelemetry.INSTANCE.logRunTaskUnits(owner.task.getDescriptor().getType(), taskName, true);
      owner.task.run();
   }
}
