package t3.eldanex.gui.whatsnew;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags2;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * Help menu "What's New": tells the user what changed in the running version. The release notes
 * page (a browser tab) is not part of this build, so the dialog names the version and says so.
 */
public final class WhatsNewDialog {

	private WhatsNewDialog() {
	}

	/**
	 * Shows what is new in the running version over the shell of the given tab folder (the main
	 * shell when the folder is gone).
	 */
	public static void show(ViewTabFolder folder) {
		Shell shell = folder != null && !folder.isDisposed() ? folder.getShell() : AppWindow.getShell();
		if (shell == null || shell.isDisposed()) {
			return;
		}
		Logger.info("The release notes page is not part of this build");
		MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		box.setText("What's New");
		box.setMessage(FeatureFlags2.getProductName() + " " + FeatureFlags2.getVersion()
				+ "\n\nThe release notes page is not part of this build yet.");
		box.open();
	}
}
