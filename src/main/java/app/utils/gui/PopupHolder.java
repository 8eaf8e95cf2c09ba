package app.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A tab holding a folder of result sub-tabs the window's tab commands may act on.
 */
public interface PopupHolder {

	/** The result folder while it has the focus, else null. */
	CTabFolder getResultsFolder();
}
