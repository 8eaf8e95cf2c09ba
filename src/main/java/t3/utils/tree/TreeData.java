/*
 * Acts as the parentless root that TreeGroup instances register with; the group list is
 * copy-on-write, so readers may iterate it while groups are added or removed on other threads.
 */
package t3.utils.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The root of the enabled-nodes section of the connection tree: one {@link TreeGroup} per
 * connection, each holding the nodes the user enabled on that connection.
 */
public class TreeData extends TreeNode {

	private final String name;
	private final List<TreeGroup> groups = new CopyOnWriteArrayList<>();

	public TreeData(String name) {
		this.name = name;
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The groups, in the order they were made. */
	public List<TreeGroup> getGroups() {
		return groups;
	}

	void addGroup(TreeGroup group) {
		// A group already present by equals is ignored, so the list holds each group once.
		if (!groups.contains(group)) {
			groups.add(group);
		}
	}

	public void removeGroup(TreeGroup group) {
		groups.remove(group);
	}
}
