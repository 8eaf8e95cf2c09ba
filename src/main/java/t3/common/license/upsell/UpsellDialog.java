/*
 * Stateless static helpers that read the licence in force from FeatureFlags2 on every call; the
 * private constructor keeps the class from being instantiated.
 */
package t3.common.license.upsell;

import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.common.license.License;

/**
 * Tells users of a limited (trial) licence what it limits and how to lift the limit.
 */
public final class UpsellDialog {

	private UpsellDialog() {
	}

	/** True while the licence in force is a trial, which limits some features. */
	public static boolean isLimitedLicense() {
		return FeatureFlags2.current().isTrial();
	}

	/**
	 * Shows the limit.
	 *
	 * @param message builds the text from the licence's name
	 * @param key     names the place the message is shown, for the log
	 */
	public static void show(Shell shell, String title, Function<String, String> message, String key) {
		License license = FeatureFlags2.current();
		// The key goes only to the log; the user sees just the title and the built message.
		Logger.info("Upsell message {}", key);
		// The message function receives the licence's display name and may put it into the text.
		MessageBoxes.showInfo(shell, title, message.apply(license.getDisplayName()));
	}
}
