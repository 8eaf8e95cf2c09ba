/*
 * Keeps the search result of a settings tree and switches the viewer's filter on and off.
 * setMatches records the matching nodes and their keys, which the filter reads. clearMatches
 * empties them and restores the full tree. The constructor also installs the tree's label
 * provider.
 */
package t3.utils.gui.proxy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.gui.dialogs.settings.model.ProxyNode;

/**
 * The search state of a settings tree: while a search is set, the tree shows only the matching
 * nodes, their ancestors and their descendants (see {@link ProxyTreeFilter}).
 */
class EditTaskListener {
	final TreeViewer viewer;
	/** Nodes that matched the search. */
	final Set<ProxyNode> matchedNodes = new HashSet<>();
	/** Keys of nodes that matched the search, for nodes recreated since. */
	final Set<String> matchedKeys = new HashSet<>();
	private final ProxyTreeFilter filter = new ProxyTreeFilter(this);
	/**
	 * Tracks whether the filter is attached, so it is added at most once and removed only when
	 * present.
	 */
	private boolean filtering;

	EditTaskListener(TreeViewer viewer) {
		this.viewer = viewer;
		viewer.setLabelProvider(new ProxyLabelProvider());
	}

	/** Shows only the matches; the keys are those of the matching nodes. */
	void setMatches(Collection<ProxyNode> nodes) {
		matchedNodes.clear();
		matchedKeys.clear();
		matchedNodes.addAll(nodes);
		for (ProxyNode node : nodes) {
			matchedKeys.add(node.getKey());
		}
		// Adding the filter already refreshes the viewer; a filter that is already attached needs
		// an explicit refresh to pick up the new matches.
		if (!filtering) {
			viewer.addFilter(filter);
			filtering = true;
		} else {
			viewer.refresh();
		}
		viewer.expandAll();
	}

	/** Shows the whole tree again. */
	void clearMatches() {
		matchedNodes.clear();
		matchedKeys.clear();
		if (filtering) {
			viewer.removeFilter(filter);
			filtering = false;
		}
	}
}
