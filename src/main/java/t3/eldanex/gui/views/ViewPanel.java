package t3.eldanex.gui.views;

import java.util.List;

/**
 * The tab a folder of the connection tree opens in (the stored functions of a database): the
 * tree runs the selected function in it and hides functions from it.
 */
public interface ViewPanel {

	/** Runs the function selected in the view. */
	void run();

	/** Hides the named functions from the view. */
	void hideFunctions(List<String> names);
}
