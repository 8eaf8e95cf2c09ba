package t3.utils.selection;

/**
 * A view whose selection other parts of the window read, e.g. the connection tree for the menus
 * and toolbars that act on the selected items.
 */
public interface SelectionSource {

	/** The selected items' data, in selection order; empty when nothing is selected. */
	Object[] getSelectedData();
}
