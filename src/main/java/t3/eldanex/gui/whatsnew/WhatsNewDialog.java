/*
 * Shows the release notes in a tab folder, or brings them to the front if they are already open.
 * It first looks through the folder's tabs for a WhatsNewPanel and selects it when found.
 * Otherwise it builds a panel, wraps it in a closable tab, selects that tab and tells the main
 * window a tab was opened.
 */
package t3.eldanex.gui.whatsnew;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.CTabItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * Help menu "What's New": the release notes of the running version in a tab of the given folder
 * (selected again when already open).
 */
public final class WhatsNewDialog {

	private WhatsNewDialog() {
	}

	public static void show(ViewTabFolder folder) {
		if (folder == null || folder.isDisposed()) {
			return;
		}
		for (CTabItem item : folder.getItems()) {
			if (item.getControl() instanceof WhatsNewPanel) {
				folder.getTabContainer().showItem(item);
				return;
			}
		}
		WhatsNewPanel panel;
		// Creating the browser widget throws SWTError when no browser engine is available; the
		// failure is logged and no tab is added.
		try {
			panel = new WhatsNewPanel(folder);
		} catch (SWTError e) {
			Logger.error(e, "The release notes page needs a browser engine (WebKitGTK on Linux)");
			return;
		}
		DocWriter item = folder.getTabContainer().createItem(folder, false);
		item.setShowClose(true);
		item.setText("What's New");
		item.setControl(panel);
		folder.getTabContainer().showItem(item);
		if (AppWindow.getInstance() != null) {
			AppWindow.getInstance().onTabOpened(folder.getShell());
		}
	}
}
