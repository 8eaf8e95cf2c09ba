package app.eldanex.gui.handlers;

import org.eclipse.swt.widgets.Display;

import app.utils.gui.dialogs.MessageBoxes;

/**
 * The query plan of the script a script tab would run next. The plan is produced by running the
 * script with explain in the tab's shell.
 */
class UnitTab {

	private final String target;

	UnitTab(String target) {
		this.target = target;
	}

	/**
	 * Shows a short preview of the plan.
	 */
	void showPlanPreview() {
		show("Query Plan Preview");
	}

	/**
	 * Shows the full plan.
	 */
	void showPlanDetails() {
		show("Query Plan");
	}

	private void show(String title) {
		Display display = Display.getCurrent();
		if (target == null || target.trim().isEmpty()) {
			MessageBoxes.showError(display == null ? null : display.getActiveShell(), title, "There is no query to explain.");
			return;
		}
		MessageBoxes.showError(display == null ? null : display.getActiveShell(), title,
				"The query plan needs a running shell, which this tab does not have:\n\n" + target);
	}
}
