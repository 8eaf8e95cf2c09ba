/*
 * A node of the rule tree. MaskingRuleWrapper sets the package fields parent, method and types
 * directly. Identity is the dotted path built from the parent chain, so equals and hashCode change
 * when an element is re-parented, for example when a rule is replaced by a group. Elements kept in
 * hashed collections across such edits will then no longer be found.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

/**
 * A field in the masking rule tree. A field without sub-fields is a rule: it may carry the
 * technique that masks its values. Elements are equal when their field paths are, so the tree
 * keeps its selection when it is rebuilt.
 */
public class MaskingElement {

	private final String name;

	/**
	 * Null only for a root group; MaskingGroup.add sets it.
	 */
	MaskingGroup parent;

	DMConfigurationInfo method;

	List<String> types = new ArrayList<>();

	private final MaskingPermissions permissions = new MaskingPermissions();

	MaskingElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public MaskingGroup getParent() {
		return parent;
	}

	/** The dotted path of the field, e.g. "address.street"; empty for the root. */
	public String getPath() {
		// Children of the root start the path with no leading dot, e.g. root > address > street
		// gives address.street.
		if (parent == null || parent.isRoot()) {
			return name;
		}
		return parent.getPath() + "." + name;
	}

	public boolean isRule() {
		return true;
	}

	/** The technique of the rule, or null when the field is not masked. */
	public DMConfigurationInfo getMethod() {
		return method;
	}

	/** The value types a sample of the collection showed at the field. */
	public List<String> getTypes() {
		return types;
	}

	public MaskingPermissions getPermissions() {
		return permissions;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MaskingElement && ((MaskingElement) other).getPath().equals(getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	@Override
	public String toString() {
		return getPath();
	}
}
