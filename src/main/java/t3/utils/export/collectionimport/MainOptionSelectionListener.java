/*
 * Adds nothing to OptionSelectionListener and only passes the page and option to its constructor.
 */
package t3.utils.export.collectionimport;

import t3.utils.gui.OptionControl;

/**
 * Applies a main restore option to the page's option sets when it is toggled.
 */
class MainOptionSelectionListener extends OptionSelectionListener {

	MainOptionSelectionListener(AbstractBsonImportPage page, OptionControl option) {
		super(page, option);
	}
}
