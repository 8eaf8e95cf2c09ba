package t3.eldanex.gui.datamasking.datamaskinggui.methods;

/**
 * A technique editor with a preview: its settings can be applied to the rule edited, and its
 * example drawn again.
 */
interface PreviewEditor {

	/** Writes the settings into the rule edited. */
	void apply();

	/** Masks the example value again (random techniques give a new result). */
	void refresh();
}
