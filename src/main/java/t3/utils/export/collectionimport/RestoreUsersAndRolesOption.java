/*
 * Adds to the base support rule that the page's oplogReplayOption is either absent or unchecked,
 * mirroring the check OplogReplayOption makes against roleOption.
 */
package t3.utils.export.collectionimport;

/**
 * The --restoreDbUsersAndRoles option: not supported while --oplogReplay is checked.
 */
class RestoreUsersAndRolesOption extends FlagOption {

	RestoreUsersAndRolesOption(AbstractBsonImportPage page, String flag, String label, String description, boolean selected) {
		super(page, flag, label, description, selected);
	}

	@Override
	public boolean isSupported() {
		return super.isSupported() && (page.oplogReplayOption == null || !page.oplogReplayOption.isChecked());
	}
}
