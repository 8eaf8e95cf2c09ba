/*
 * Holds an interior mapping node whose children are raw Pair entries, kept in the list object and
 * order passed in.
 */
package t3.utils.model;

import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * A node holding named child nodes.
 */
public class GroupNode implements MappingNode {

	private final List<Pair> children;

	public GroupNode(List<Pair> children) {
		this.children = children;
	}

	/**
	 * @return the children as pairs of field name and node
	 */
	public List<Pair> getChildren() {
		return children;
	}
}
