/*
 * Component state whose type key is "bookmarkTab". The map constructor hands its entries to
 * ComponentState.
 */
package t3.eldanex.gui.bookmarks;

import java.util.Map;

import t3.utils.state.ComponentState;

/**
 * The saved state of the Query Manager tab: whether the info pane is shown.
 */
public class FolderNode extends ComponentState {

	public FolderNode() {
	}

	public FolderNode(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		return "bookmarkTab";
	}
}
