/*
 * Shared base for dialogs offering an update to download. It creates three buttons in a
 * platform-dependent order and wires only the download button, leaving subclasses to attach
 * handlers to the two reminder buttons through the protected ids. Subclass create methods call
 * super.create first because getButton finds a button only after the button bar has been built.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.notifications.NotificationView;
import app.utils.FeatureFlags2;
import app.utils.Platform2;
import t3.utils.online.updates.UpdateManager;

public abstract class DownloadAvailableDialogBase extends DeleteTaskListener {
	/**
	 * Ids 22 to 24 are the keys getButton uses here and in subclasses, so an added button needs a
	 * different id, as the skip dialog's 25 does.
	 */
	protected final int downloadButtonId = 22; //"Download now"
	protected final int remindNextStartButtonId = 23; //"Remind me on next <product> start"
	protected final int remindLaterButtonId = 24; //"Remind me later"
	protected NotificationView settings;

	public DownloadAvailableDialogBase(UpdateManager updateManager, String newVersion, NotificationView settings) {
		super(updateManager, newVersion);
		this.settings = settings;
	}

	@Override
	public void create() {
		super.create();
		Button downloadButton = getButton(downloadButtonId);
		downloadButton.addSelectionListener(new DownloadNowListener(this));
		downloadButton.setFocus();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// On Windows the default Download button is created first and so sits leftmost; elsewhere
		// it is created last and sits at the right end.
		if (Platform2.isWindows()) {
			createButton(parent, this.downloadButtonId, "Download now", true);
			createButton(parent, this.remindNextStartButtonId, "Remind me on next " + FeatureFlags2.getName() + " start", false);
			createButton(parent, this.remindLaterButtonId, "Remind me later", false);
		} else {
			createButton(parent, this.remindLaterButtonId, "Remind me later", false);
			createButton(parent, this.remindNextStartButtonId, "Remind me on next " + FeatureFlags2.getName() + " start", false);
			createButton(parent, this.downloadButtonId, "Download now", true);
		}
	}

	@Override
	protected String getDialogTitle() {
		return "Update Available";
	}

	@Override
	protected String getMessageText() {
		return "A new version of " + FeatureFlags2.getName() + " is ready to be downloaded.";
	}

}
