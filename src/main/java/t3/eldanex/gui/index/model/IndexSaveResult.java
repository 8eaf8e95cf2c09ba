/*
 * Read-only view of a requested index save; IndexSaveRequest implements it with all three values
 * fixed when it is built.
 */
package t3.eldanex.gui.index.model;

/**
 * What the index dialog asks to save: the index, the name it had before the edit, and whether
 * it replaces that index.
 */
public interface IndexSaveResult {

	IndexModel getIndex();

	/** The name of the index before the edit ("" for a new index). */
	String getName();

	boolean isReplace();
}
