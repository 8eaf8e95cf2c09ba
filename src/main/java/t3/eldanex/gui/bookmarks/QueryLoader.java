package t3.eldanex.gui.bookmarks;

/**
 * A view that can load a saved query (or script) into its editor: the main menu's
 * "File > Load > Load query" asks the active view through this.
 */
public interface QueryLoader {

	/** Lets the user pick a saved query and loads it into the view. */
	void load();
}
