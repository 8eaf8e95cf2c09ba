/*
 * Adds to the base support rule that the page's roleOption is either absent or unchecked.
 */
package t3.utils.export.collectionimport;

/**
 * The --oplogReplay option: not supported while --restoreDbUsersAndRoles is checked.
 */
class OplogReplayOption extends FlagOption {

	OplogReplayOption(AbstractBsonImportPage page, String flag, String label, String description, boolean selected) {
		super(page, flag, label, description, selected);
	}

	@Override
	public boolean isSupported() {
		// With roleOption null there is no conflict to check, and support falls back to the
		// superclass.
		return super.isSupported() && (page.roleOption == null || !page.roleOption.isChecked());
	}
}
