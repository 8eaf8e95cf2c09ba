package t3.utils.tree;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection2;

/**
 * Base of every node in the connection tree. A node knows its parent, the connection it belongs
 * to and its name; it can carry a colour, an alias and a note (kept for the session under the
 * node's path, so a reloaded node finds them again), and may offer a tooltip and a stats popup.
 */
public abstract class TreeNode {

	private static final Map<String, String> ALIASES = new ConcurrentHashMap<>();
	private static final Map<String, String> NOTES = new ConcurrentHashMap<>();
	private static final java.util.Set<String> HIDDEN = ConcurrentHashMap.newKeySet();

	private Color color;
	private boolean enabled = true;

	/** The node above this one, or null for a top-level node. */
	public abstract TreeNode getParent();

	/** The name shown for the node. */
	public abstract String getName();

	/** The live connection this node belongs to, taken from the parent by default. */
	public Connection2 getConnection() {
		TreeNode parent = getParent();
		return parent == null ? null : parent.getConnection();
	}

	/** The top-level node of this node's connection. */
	public Database getDatabase() {
		TreeNode parent = getParent();
		return parent == null ? null : parent.getDatabase();
	}

	/** The name of the database this node lives in, or null above database level. */
	public String getDatabaseName() {
		TreeNode parent = getParent();
		return parent == null ? null : parent.getDatabaseName();
	}

	/** The colour set on the node, else its connection's colour; null for none. */
	public Color getColor() {
		Connection2 connection = color == null ? getConnection() : null;
		return connection == null ? color : connection.getColors().getColor();
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether the node is still loading or otherwise busy. */
	public boolean isBusy() {
		return false;
	}

	/** Whether the node's connection is read-only. */
	public boolean isReadOnly() {
		TreeNode parent = getParent();
		return parent != null && parent.isReadOnly();
	}

	/** Drops cached content so that it is read again. Nodes without content do nothing. */
	public void invalidate() {
	}

	public boolean hasTooltip() {
		return false;
	}

	/** Hands the tooltip text to {@code onInfoDisplay}; nodes without a tooltip give nothing. */
	public void populateTooltip(Consumer onInfoDisplay, boolean manuallyTriggered) {
	}

	public boolean hasStats() {
		return false;
	}

	/** Hands the node's statistics to {@code onStats}; nodes without stats give nothing. */
	public void loadStats(Consumer<StyledString> onStats, boolean refresh) {
	}

	/**
	 * A key naming this node across sessions: the connection id followed by the names from the
	 * top-level node down, e.g. {@code <uuid>/shop/Collections/orders}.
	 */
	public String getPathKey() {
		StringBuilder sb = new StringBuilder();
		for (TreeNode n = this; n != null; n = n.getParent()) {
			sb.insert(0, "/" + n.getName());
		}
		Connection2 connection = getConnection();
		return (connection == null ? "" : String.valueOf(connection.getId())) + sb;
	}

	public String getAlias() {
		return ALIASES.get(getPathKey());
	}

	public void setAlias(String alias) {
		if (alias == null || alias.isBlank()) {
			clearAlias();
		} else {
			ALIASES.put(getPathKey(), alias);
		}
	}

	public void clearAlias() {
		ALIASES.remove(getPathKey());
	}

	/** Whether the user hid this node; hidden nodes are left out of copies and lists. */
	public boolean isHidden() {
		return HIDDEN.contains(getPathKey());
	}

	public void setHidden(boolean hidden) {
		if (hidden) {
			HIDDEN.add(getPathKey());
		} else {
			HIDDEN.remove(getPathKey());
		}
	}

	public String getNote() {
		return NOTES.get(getPathKey());
	}

	/** Same as {@link #getNote()}. */
	public String getNotes() {
		return getNote();
	}

	/** Same as {@link #getNote()}: the annotation drawn as a marker beside the item. */
	public String getAnnotation() {
		return getNote();
	}

	/** Same as {@link #getNote()}. */
	public String getAnnotations() {
		return getNote();
	}

	public void setNote(String note) {
		if (note == null || note.isBlank()) {
			clearNote();
		} else {
			NOTES.put(getPathKey(), note);
		}
	}

	public void clearNote() {
		NOTES.remove(getPathKey());
	}

	/** Whether the item is starred (listed under the Starred node). */
	public boolean getStarred() {
		return BaseTab.isStarred(this);
	}

	public void setStarred(boolean starred) {
		BaseTab.setStarred(this, starred);
	}

	@Override
	public String toString() {
		return getName();
	}
}
