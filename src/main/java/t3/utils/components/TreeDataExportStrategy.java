package t3.utils.components;

import java.util.List;

/**
 * A tree that can name what of its selection is exported: the export sources of the selected
 * connections, databases and collections.
 */
public interface TreeDataExportStrategy {

	/**
	 * The export sources of the selected items; null when a selected connection is not saved,
	 * empty when nothing exportable is selected.
	 */
	List collectSavedExportConnections();

	/** Exports the selected items with the export wizard. */
	void exportSelectedConnections();
}
