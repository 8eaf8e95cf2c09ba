/*
 * Names the document selections a scan can make, each with a word that ColumnLayout.getDescription
 * puts before the count.
 */
package t3.eldanex.gui.layout;

/**
 * Which documents of a collection a schema scan reads.
 */
public enum ExportMode {

	/** The first documents in natural order. */
	FIRST("first"),

	/** The last documents in natural order. */
	LAST("last"),

	/** A random sample. */
	RANDOM("random"),

	/** A small sample, for a quick look. */
	QUICK("quick sample of"),

	/** Every document. */
	FULL("all");

	/**
	 * FULL's label is never read by getDescription, which returns fixed text for FULL.
	 */
	private final String label;

	ExportMode(String label) {
		this.label = label;
	}

	/** How the mode reads in a sentence, such as "first" in "first 50 documents". */
	public String getLabel() {
		return label;
	}
}
