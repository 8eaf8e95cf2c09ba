/*
 * Builds a tree of settings pages by linking nodes both ways: addChild records this node as the
 * child's parent and appends the child to this node's list, keeping insertion order. A root is a
 * node never passed to addChild. getChildren gives a read-only view, so children can only be added
 * through addChild.
 */
package t3.utils.gui.dialogs.settings.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the settings tree: a page or a group of pages, with a key that identifies it and the
 * name shown in the tree.
 */
public class ProxyNode {

	private final String key;
	private final String name;
	private ProxyNode parent;
	private final List<ProxyNode> children = new ArrayList<>();

	public ProxyNode(String key, String name) {
		this.key = key;
		this.name = name;
	}

	/** Adds the child and makes this node its parent; returns the child. */
	public ProxyNode addChild(ProxyNode child) {
		child.parent = this;
		children.add(child);
		return child;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public ProxyNode getParent() {
		return parent;
	}

	public boolean hasParent() {
		return parent != null;
	}

	public List<ProxyNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public String toString() {
		return name;
	}
}
