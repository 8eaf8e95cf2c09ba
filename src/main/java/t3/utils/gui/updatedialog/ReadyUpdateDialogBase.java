/*
 * Shared base for dialogs offering an update that is ready to install. It creates update-now,
 * update-on-next-start and remind-later buttons in a platform-dependent order and wires the first
 * two. Subclasses wire remind later and any extra button after calling super.create, since the
 * buttons exist only once the base has built the bar.
 */
package t3.utils.gui.updatedialog;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.FeatureFlags2;
import app.utils.Platform2;
import t3.utils.online.updates.UpdateManager;

public abstract class ReadyUpdateDialogBase extends DeleteTaskListener {
	/**
	 * Same ids 22 to 24 as the download dialogs, so an extra button such as Skip needs another id,
	 * here 25.
	 */
	protected final int updateNowButtonId = 22; //"Update now"
	protected final int nextStartButtonId = 23; //"Update on next <product> start"
	protected final int remindLaterButtonId = 24; //"Remind me later"

	public ReadyUpdateDialogBase(UpdateManager updateManager, String latestRelease) {
		super(updateManager, latestRelease);
	}

	@Override
	public void create() {
		super.create();
		Button updateNowButton = getButton(updateNowButtonId);
		updateNowButton.addSelectionListener(new UpdateNowListener(this));
		updateNowButton.setFocus();

		final Button updateOnNextStartButton = getButton(nextStartButtonId);
		updateOnNextStartButton.addSelectionListener(new InstallOnNextStartListener(this));
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Windows puts the default Update now button leftmost; other platforms put it rightmost.
		if (Platform2.isWindows()) {
			createButton(parent, this.updateNowButtonId, "Update now", true);
			createButton(parent, this.nextStartButtonId, "Update on next " + FeatureFlags2.getName() + " start", false);
			createButton(parent, this.remindLaterButtonId, "Remind me later", false);
		} else {
			createButton(parent, this.remindLaterButtonId, "Remind me later", false);
			createButton(parent, this.nextStartButtonId, "Update on next " + FeatureFlags2.getName() + " start", false);
			createButton(parent, this.updateNowButtonId, "Update now", true);
		}
	}

	@Override
	protected String getDialogTitle() {
		return "Update Ready";
	}

	@Override
	protected String getMessageText() {
		return "A new version of " + FeatureFlags2.getName() + " is ready to be installed.";
	}
}
