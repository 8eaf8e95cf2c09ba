/*
 * Keeps the set of share-item rows that are marked expanded: markExpanded adds a row and
 * markCollapsed removes it.
 */
package app.connections.tree;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Remembers which share items of a tree are expanded.
 */
public class ExpansionState {

	/**
	 * The set compares by identity, so two holders that are equal by equals still count as
	 * separate rows.
	 */
	private final Set<ShareItemHolder> expanded = Collections.newSetFromMap(new IdentityHashMap<>());

	public void markExpanded(ShareItemHolder holder) {
		expanded.add(holder);
	}

	public void markCollapsed(ShareItemHolder holder) {
		expanded.remove(holder);
	}
}
