/*
 * Holds a scan's mode and document count, rejecting a null mode or a count below 1, and hands the
 * count out under several getter names for the pages that read it. getLimit and getDescription
 * derive their results from both fields, with FULL overriding the count.
 */
package t3.eldanex.gui.layout;

import java.util.Objects;

/**
 * The options of a schema scan: which documents it reads ({@link ExportMode}) and how many
 * (the weight, a document count; ignored in {@link ExportMode#FULL}).
 */
public class ColumnLayout {

	/** The document count used when none was set. */
	public static final int DEFAULT_WEIGHT = 1000;

	/**
	 * A new layout reads the first DEFAULT_WEIGHT documents.
	 */
	private ExportMode mode = ExportMode.FIRST;

	private int weight = DEFAULT_WEIGHT;

	public ExportMode getMode() {
		return mode;
	}

	public void setMode(ExportMode mode) {
		// A null mode fails with NullPointerException, so getMode never returns null.
		this.mode = Objects.requireNonNull(mode);
	}

	/** The number of documents to read. */
	public int getWeight() {
		return weight;
	}

	/** Sets the number of documents to read; at least 1. */
	public void setWeight(int weight) {
		if (weight < 1) {
			throw new IllegalArgumentException("The document count must be at least 1: " + weight);
		}
		this.weight = weight;
	}

	/** The mode, as the reschema wizards read it. */
	public ExportMode getExportMode() {
		return mode;
	}

	/** The document count, as the reschema wizards read it. */
	public int getCount() {
		return weight;
	}

	/** The number of documents a quick look reads ({@link ExportMode#QUICK}). */
	public int getQuickLimit() {
		return weight;
	}

	/** The number of documents to read, 0 for all of them ({@link ExportMode#FULL}). */
	public int getLimit() {
		// The count is kept while FULL is set, so switching back restores it: FULL with weight 50
		// gives 0, then FIRST gives 50.
		return mode == ExportMode.FULL ? 0 : weight;
	}

	/** Says which documents are read, such as "first 50 documents" or "all documents". */
	public String getDescription() {
		if (mode == ExportMode.FULL) {
			return "all documents";
		}
		return mode.getLabel() + " " + weight + (weight == 1 ? " document" : " documents");
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
