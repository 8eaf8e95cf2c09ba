/*
 * Holds the root item of an analysed collection and makes subclasses report how many documents
 * were read.
 */
package t3.schemaexplorer.model;

/**
 * An analysed collection: its root item stands for the whole document.
 */
public abstract class DataTable {
	public final InspectableItem rootItem;

	protected DataTable(InspectableItem rootItem) {
		this.rootItem = rootItem;
	}

	/** The number of documents analysed. */
	public abstract long getDocsAnalyzed();
}
