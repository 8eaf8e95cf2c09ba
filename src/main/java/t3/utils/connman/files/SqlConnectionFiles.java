/*
 * Adapter for a key store switch over the SQL connection files, with nothing to do: it keeps no
 * state, reports no legacy files, and its conversion and removal methods are empty.
 */
package t3.utils.connman.files;

import t3.utils.ai.PasswordVault;
import t3.utils.gui.dialogs.OverviewContent;

/**
 * The files of the saved SQL connections as a key store switch sees them. In this build they live
 * in the SQL connection store's one file, which does not write passwords at all, and no file of an
 * older layout exists beside it: a switch finds no legacy file and nothing to re-encrypt here.
 */
public class SqlConnectionFiles {

	/**
	 * Neither constructor stores anything, and the content argument of the second one is ignored.
	 */
	public SqlConnectionFiles() {
	}

	public SqlConnectionFiles(OverviewContent content) {
	}

	/** Whether files of an older layout, which a private key store deletes, are present: never here. */
	public boolean hasLegacyFiles() {
		return false;
	}

	/** No SQL connection password is written, so none are re-encrypted. */
	public void convertPasswords(PasswordVault oldVault, PasswordVault newVault) {
	}

	/** There are no files of an older layout to delete. */
	public void removeLegacyFiles() {
	}
}
