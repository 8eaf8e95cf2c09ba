package t3.eldanex.gui.bookmarks;

/**
 * What is selected in the saved-queries tree; the tab's buttons follow it.
 */
class UserNode {

	final boolean hasSelection;
	final boolean singleSelection;
	final boolean rootSelected;
	final boolean folderSelected;
	final boolean editable;

	UserNode(boolean hasSelection, boolean singleSelection, boolean rootSelected, boolean folderSelected,
			boolean editable) {
		this.hasSelection = hasSelection;
		this.singleSelection = singleSelection;
		this.rootSelected = rootSelected;
		this.folderSelected = folderSelected;
		this.editable = editable;
	}
}
