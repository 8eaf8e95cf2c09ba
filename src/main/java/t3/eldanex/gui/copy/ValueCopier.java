package t3.eldanex.gui.copy;

/**
 * A view that is not a documents view but can still copy its selected value (the Edit menu's
 * "Copy" falls back to it).
 */
public interface ValueCopier {

	/** Copies the selected value to the clipboard. */
	void copyValue();
}
