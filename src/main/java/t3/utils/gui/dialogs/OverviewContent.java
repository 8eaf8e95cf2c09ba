package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * The shell over which a settings file store reports what it does while the key store changes.
 */
public class OverviewContent {

	private final Shell shell;

	public OverviewContent(Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}
}
