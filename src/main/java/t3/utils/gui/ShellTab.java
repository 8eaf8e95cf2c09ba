package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

import app.utils.Feature;

/**
 * A tab that runs scripts against a database: it names its database and collection, can switch
 * the shell between raw and assisted mode and may hold an inner tab folder.
 */
public interface ShellTab {

	/**
	 * Tells whether the tab can run in the current setup.
	 */
	boolean isSupported();

	/**
	 * Returns the database the tab works on, or null.
	 */
	String getDatabaseName();

	/**
	 * Returns the collection the tab works on, or null.
	 */
	String getCollectionName();

	/**
	 * Switches raw shell mode on or off; returns true when the mode was changed.
	 */
	boolean setShellMode(boolean raw);

	/**
	 * Returns the tab's inner tab folder, or null when it has none.
	 */
	CTabFolder getTabFolderWidget();

	/**
	 * Returns the licensed feature the tab belongs to.
	 */
	Feature getAppFeature();
}
