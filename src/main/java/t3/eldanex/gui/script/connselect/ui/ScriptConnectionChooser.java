package t3.eldanex.gui.script.connselect.ui;

import t3.utils.swt.tabs.ActiveView;

/**
 * A tab that wraps a script view together with the chooser of the connection the script runs
 * on. Menu actions meant for the script act on {@link #getView()}.
 */
public interface ScriptConnectionChooser {

	/** The wrapped script view. */
	ActiveView getView();
}
