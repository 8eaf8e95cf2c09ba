/*
 * Keeps two views of one rule set. The rules map from path to technique is what gets saved and
 * applied. A tree of elements, built from the known field paths plus the rule paths, is what the
 * editor shows. rebuild derives the tree from the map; the tree edits change the tree and then
 * sync writes the paths and rules back from it, so the two agree after every public edit. Edits
 * may receive elements from an older tree and resolve them by path in the current one. apply walks
 * each rule's path through a document, descending into nested documents and arrays.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bson.Document;

import t3.utils.sqlexport.session.ExportSession;

/**
 * The masking rules of one unit: for each field path (dotted, e.g. "address.street") the method
 * that masks its values. Values inside arrays are masked element by element; a path that does
 * not exist in a document leaves the document as it is.
 */
public class MaskingRuleWrapper {

	/**
	 * Insertion-ordered, so masking, saving and tree building follow the order in which rules were
	 * added or synced.
	 */
	private final Map<String, DMConfigurationInfo> rules = new LinkedHashMap<>();

	private boolean enabled = true;

	/** The fields of the collection, as far as a sample showed them; empty if not loaded. */
	private transient List<String> fieldPaths = new ArrayList<>();

	/** The value types seen at each field path; empty if not loaded. */
	private transient Map<String, List<String>> types = new HashMap<>();

	/** The root of the rule tree: the fields and rules above as a tree of elements. */
	transient MaskingGroup element;

	/**
	 * Starts with a tree that holds only the root.
	 */
	public MaskingRuleWrapper() {
		rebuild();
	}

	/** Rules for a collection whose fields the session describes; no field is masked yet. */
	public MaskingRuleWrapper(ExportSession session) {
		fieldPaths = session.getFieldPaths();
		fieldPaths.forEach(path -> types.put(path, session.getTypes(path)));
		rebuild();
	}

	/** The known fields of the collection (empty when they were not loaded). */
	public List<String> getFieldPaths() {
		return fieldPaths == null ? new ArrayList<>() : fieldPaths;
	}

	public MaskingRuleWrapper(MaskingRuleWrapper other) {
		other.rules.forEach((path, info) -> rules.put(path, info.copy()));
		// Reads through getFieldPaths and null-checks types, so a source whose transient fields
		// are null can still be copied.
		fieldPaths = new ArrayList<>(other.getFieldPaths());
		types = other.types == null ? new HashMap<>() : new HashMap<>(other.types);
		enabled = other.enabled;
		rebuild();
	}

	/** Takes the rules and fields of the other (e.g. an earlier copy of these). */
	void restore(MaskingRuleWrapper other) {
		rules.clear();
		other.rules.forEach((path, info) -> rules.put(path, info.copy()));
		fieldPaths = new ArrayList<>(other.getFieldPaths());
		types = new HashMap<>(other.types);
		enabled = other.enabled;
		rebuild();
	}

	/** The root group of the rule tree. */
	public MaskingGroup getRoot() {
		// Builds the tree on demand when the transient field is still null.
		if (element == null) {
			rebuild();
		}
		return element;
	}

	/**
	 * Builds the rule tree from the known field paths and the rules: a path that has sub-paths is
	 * a group, any other path a rule with its technique.
	 */
	public void rebuild() {
		MaskingGroup root = new MaskingGroup("");
		root.wrapper = this;
		// Known fields come first in their given order, then rule paths not among them, so a rule
		// whose field the sample lacks still gets an element.
		Set<String> paths = new LinkedHashSet<>(getFieldPaths());
		paths.addAll(rules.keySet());
		Set<String> groups = new HashSet<>();
		for (String path : paths) {
			// Records every proper prefix as a group. Example: "a.b.c" adds "a.b" and then "a". A
			// path that is also a prefix of another path becomes a group.
			for (int dot = path.lastIndexOf('.'); dot > 0; dot = path.lastIndexOf('.', dot - 1)) {
				groups.add(path.substring(0, dot));
			}
		}
		for (String path : paths) {
			MaskingGroup parent = root;
			String[] parts = path.split("\\.");
			for (int i = 0; i < parts.length; i++) {
				// The path of the parts reached so far, e.g. "a.b" at i = 1 of "a.b.c"; it is used
				// to look up the type and the rule.
				String sub = String.join(".", java.util.Arrays.copyOf(parts, i + 1));
				MaskingElement child = parent.getChild(parts[i]);
				// Existing children are reused, so paths sharing a prefix share one group and a
				// duplicate path adds nothing.
				if (child == null) {
					child = groups.contains(sub) ? new MaskingGroup(parts[i]) : new MaskingElement(parts[i]);
					child.types = types == null ? new ArrayList<>() : types.getOrDefault(sub, new ArrayList<>());
					// Groups never carry a technique even when the map has one at their path, and
					// the next sync drops that rule.
					child.method = groups.contains(sub) ? null : rules.get(sub);
					parent.add(parent.children.size(), child);
				}
				if (i < parts.length - 1) {
					// Only the parts before the last one descend; the cast holds because every
					// such prefix was recorded in groups before this loop.
					parent = (MaskingGroup) child;
				}
			}
		}
		element = root;
	}

	/** Takes the field paths (in tree order) and the rules from the rule tree. */
	private void sync() {
		List<String> paths = new ArrayList<>();
		// Rules are rebuilt from the tree alone, so the rule of an element that was removed, or
		// that became a group, disappears.
		rules.clear();
		collect(getRoot(), paths);
		fieldPaths = paths;
	}

	private void collect(MaskingGroup group, List<String> paths) {
		for (MaskingElement child : group.children) {
			// Group paths are listed before their children's, so fieldPaths keeps the tree order
			// for the next rebuild.
			paths.add(child.getPath());
			if (child instanceof MaskingGroup) {
				collect((MaskingGroup) child, paths);
			} else if (child.method != null) {
				rules.put(child.getPath(), child.method);
			}
		}
	}

	/** The element of the field path, or null. */
	public MaskingElement find(String path) {
		MaskingElement found = getRoot();
		for (String part : path.split("\\.")) {
			// Once a step misses, or reaches a rule before the path ends, found stays null for the
			// rest of the path.
			found = found instanceof MaskingGroup ? ((MaskingGroup) found).getChild(part) : null;
		}
		return found;
	}

	/** The element of this tree at the path of the given one (which may be of an earlier tree). */
	private MaskingElement resolve(MaskingElement element) {
		return find(element.getPath());
	}

	/**
	 * Adds a field under the given element (the root when null) and returns it; a rule that gets
	 * a field becomes a group and loses its technique.
	 */
	public MaskingElement addChild(MaskingElement target, String name) {
		// A null target, or the root, adds at top level; a rule target is first replaced by a
		// group in its place.
		MaskingGroup group = target == null || target.getParent() == null ? getRoot() : toGroup(resolve(target));
		MaskingElement child = new MaskingElement(name);
		group.add(group.children.size(), child);
		// The new field has no technique, so sync adds it to the field paths but not to the rules.
		// A former rule's technique is dropped, because the group that replaced it has none.
		sync();
		return child;
	}

	/** Adds a field after the given one, in the same group, and returns it. */
	public MaskingElement addSibling(MaskingElement target, String name) {
		target = resolve(target);
		if (target == null) {
			return null;
		}
		MaskingElement child = new MaskingElement(name);
		// Inserted right after the target; a target at the end appends.
		target.parent.add(target.parent.children.indexOf(target) + 1, child);
		sync();
		return child;
	}

	private MaskingGroup toGroup(MaskingElement target) {
		if (target instanceof MaskingGroup) {
			return (MaskingGroup) target;
		}
		// The group keeps the name and types but not the technique, and it takes the rule's index,
		// so sibling order is kept.
		MaskingGroup group = new MaskingGroup(target.getName());
		group.types = target.types;
		MaskingGroup parent = target.parent;
		int index = parent.children.indexOf(target);
		parent.children.remove(index);
		parent.add(index, group);
		return group;
	}

	/** Removes the field, its sub-fields and their rules. */
	public void remove(MaskingElement target) {
		target = resolve(target);
		if (target == null) {
			return;
		}
		// Removing the element from its parent detaches the whole subtree; sync then drops its
		// paths and rules.
		target.parent.children.remove(target);
		sync();
	}

	/** Moves the field by the given number of places among its siblings; false if it cannot. */
	public boolean move(MaskingElement target, int delta) {
		target = resolve(target);
		if (target == null) {
			return false;
		}
		List<MaskingElement> siblings = target.parent.children;
		int index = siblings.indexOf(target);
		// Example: with three siblings, the last one (index 2) moved by +1 would reach 3, which is
		// out of range, so false is returned.
		if (index < 0 || index + delta < 0 || index + delta >= siblings.size()) {
			return false;
		}
		// Removing first and then inserting at index + delta puts the field exactly at that index:
		// index 0 moved by 2 in [a, b, c] gives [b, c, a].
		siblings.remove(index);
		siblings.add(index + delta, target);
		sync();
		return true;
	}

	/** Sets the technique of a rule; null leaves the field unmasked. */
	public void setMethod(MaskingElement target, DMConfigurationInfo method) {
		target = resolve(target);
		if (target == null) {
			return;
		}
		// On a group the technique is stored, but sync ignores group techniques, so no rule
		// results.
		target.method = method;
		sync();
	}

	public Map<String, DMConfigurationInfo> getRules() {
		// The live map: changes made through it reach the tree only after rebuild.
		return rules;
	}

	public void setRule(String fieldPath, DMConfigurationInfo method) {
		if (method == null) {
			rules.remove(fieldPath);
		} else {
			rules.put(fieldPath, method);
		}
		// Here the map is the source and the tree follows, the reverse of the tree edits.
		rebuild();
	}

	public DMConfigurationInfo getRule(String fieldPath) {
		return rules.get(fieldPath);
	}

	public int getRuleCount() {
		return rules.size();
	}

	/** The number of fields a rule masks. */
	public int getMaskedFieldCount() {
		return rules.size();
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Masks the document in place with every rule and returns it.
	 */
	public Document apply(Document document, Random random) {
		for (Map.Entry<String, DMConfigurationInfo> rule : rules.entrySet()) {
			String[] path = rule.getKey().split("\\.");
			maskPath(document, path, 0, rule.getValue(), random);
		}
		return document;
	}

	private static void maskPath(Object container, String[] path, int index, DMConfigurationInfo method, Random random) {
		// The document must hold the current part; a missing key ends the walk with no change.
		if (container instanceof Document) {
			Document doc = (Document) container;
			String key = path[index];
			if (!doc.containsKey(key)) {
				return;
			}
			Object value = doc.get(key);
			// At the last part the value is replaced by its masked form; at earlier parts the walk
			// descends into the value.
			if (index == path.length - 1) {
				doc.put(key, maskValue(value, method, random));
			} else {
				maskPath(value, path, index + 1, method, random);
			}
		} else if (container instanceof List) {
			for (Object element : (List<?>) container) {
				maskPath(element, path, index, method, random);
			}
		}
	}

	private static Object maskValue(Object value, DMConfigurationInfo method, Random random) {
		// Arrays, nested ones too, are masked element by element into a new list, which replaces
		// the stored one.
		if (value instanceof List) {
			List<Object> masked = new ArrayList<>();
			for (Object element : (List<?>) value) {
				masked.add(maskValue(element, method, random));
			}
			return masked;
		}
		// Nulls and embedded documents are kept as they are; only other values reach the
		// technique.
		if (value == null || value instanceof Document) {
			return value;
		}
		return method.mask(value, random);
	}

	public Map<String, Object> toMap() {
		Map<String, Object> ret = new LinkedHashMap<>();
		Map<String, Object> ruleMap = new LinkedHashMap<>();
		// Field paths and types are not saved, so the tree of a loaded set holds only the rule
		// paths.
		rules.forEach((path, info) -> ruleMap.put(path, info.toMap()));
		ret.put("rules", ruleMap);
		ret.put("enabled", enabled);
		return ret;
	}

	@SuppressWarnings("unchecked")
	public static MaskingRuleWrapper fromMap(Map<String, Object> map) {
		// A null map gives an empty, enabled rule set.
		MaskingRuleWrapper ret = new MaskingRuleWrapper();
		if (map == null) {
			return ret;
		}
		Object ruleMap = map.get("rules");
		if (ruleMap instanceof Map) {
			((Map<String, Object>) ruleMap).forEach((path, info) -> {
				// Entries that are not maps, or that fromMap turns into null, are skipped.
				DMConfigurationInfo method = info instanceof Map ? DMConfigurationInfo.fromMap((Map<String, Object>) info) : null;
				if (method != null) {
					ret.rules.put(path, method);
				}
			});
		}
		ret.enabled = !Boolean.FALSE.equals(map.get("enabled"));
		ret.rebuild();
		return ret;
	}
}
