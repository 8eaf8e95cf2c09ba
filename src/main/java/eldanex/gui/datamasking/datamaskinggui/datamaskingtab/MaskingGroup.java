/*
 * Groups are made by the rule wrapper's rebuild and toGroup. add attaches a child at an index and
 * sets the child's parent, which getPath and the content provider's getParent follow.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

/** A field with sub-fields (an embedded document) in the masking rule tree, or the tree's root. */
public class MaskingGroup extends MaskingElement {

	final List<MaskingElement> children = new ArrayList<>();

	/** The rules whose tree this is the root of. */
	MaskingRuleWrapper wrapper;

	MaskingGroup(String name) {
		super(name);
	}

	public List<MaskingElement> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return getParent() == null;
	}

	@Override
	public boolean isRule() {
		return false;
	}

	/** The child of the given name, or null. */
	public MaskingElement getChild(String name) {
		// Linear scan; with duplicate names the first one wins.
		return children.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
	}

	void add(int index, MaskingElement child) {
		child.parent = this;
		children.add(index, child);
	}
}
