/*
 * Immutable flags handed out by the tree. lockedSelected is always the negation of editable,
 * because both come from one constructor argument.
 */
package t3.eldanex.gui.bookmarks;

/**
 * What is selected in the saved-queries tree; the tab's buttons follow it.
 */
public class SelectionState {

	public final boolean hasSelection;
	public final boolean singleSelection;
	public final boolean rootSelected;
	public final boolean folderSelected;
	/**
	 * Package-private, while its negation lockedSelected is public.
	 */
	final boolean editable;
	/** A selected entry cannot be changed. */
	public final boolean lockedSelected;

	SelectionState(boolean hasSelection, boolean singleSelection, boolean rootSelected, boolean folderSelected,
			boolean editable) {
		this.hasSelection = hasSelection;
		this.singleSelection = singleSelection;
		this.rootSelected = rootSelected;
		this.folderSelected = folderSelected;
		this.editable = editable;
		this.lockedSelected = !editable;
	}
}
