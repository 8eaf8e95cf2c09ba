/*
 * Stores the BSON import page beside the OptionControl built from flag, label, description and
 * initial selection, so subclasses can reach the page.
 */
package t3.utils.export.collectionimport;

import t3.utils.gui.OptionControl;

/**
 * A restore option that is a flag alone, on a BSON import page.
 */
class FlagOption extends OptionControl {

	protected final AbstractBsonImportPage page;

	FlagOption(AbstractBsonImportPage page, String flag, String label, String description, boolean selected) {
		super(flag, label, description, selected);
		this.page = page;
	}
}
