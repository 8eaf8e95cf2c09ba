package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bson.Document;

import t3.utils.sqlexport.session.ExportSession;

/**
 * The masking rules of one unit: for each field path (dotted, e.g. "address.street") the method
 * that masks its values. Values inside arrays are masked element by element; a path that does
 * not exist in a document leaves the document as it is.
 */
public class MaskingRuleWrapper {

	private final Map<String, DMConfigurationInfo> rules = new LinkedHashMap<>();

	private boolean enabled = true;

	/** The fields of the collection, as far as a sample showed them; empty if not loaded. */
	private transient List<String> fieldPaths = new ArrayList<>();

	public MaskingRuleWrapper() {
	}

	/** Rules for a collection whose fields the session describes; no field is masked yet. */
	public MaskingRuleWrapper(ExportSession session) {
		fieldPaths = session.getFieldPaths();
	}

	/** The known fields of the collection (empty when they were not loaded). */
	public List<String> getFieldPaths() {
		return fieldPaths == null ? new ArrayList<>() : fieldPaths;
	}

	public MaskingRuleWrapper(MaskingRuleWrapper other) {
		other.rules.forEach((path, info) -> rules.put(path, info.copy()));
		fieldPaths = new ArrayList<>(other.getFieldPaths());
		enabled = other.enabled;
	}

	public Map<String, DMConfigurationInfo> getRules() {
		return rules;
	}

	public void setRule(String fieldPath, DMConfigurationInfo method) {
		if (method == null) {
			rules.remove(fieldPath);
		} else {
			rules.put(fieldPath, method);
		}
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
		if (container instanceof Document) {
			Document doc = (Document) container;
			String key = path[index];
			if (!doc.containsKey(key)) {
				return;
			}
			Object value = doc.get(key);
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
		if (value instanceof List) {
			List<Object> masked = new ArrayList<>();
			for (Object element : (List<?>) value) {
				masked.add(maskValue(element, method, random));
			}
			return masked;
		}
		if (value == null || value instanceof Document) {
			return value;
		}
		return method.mask(value, random);
	}

	public Map<String, Object> toMap() {
		Map<String, Object> ret = new LinkedHashMap<>();
		Map<String, Object> ruleMap = new LinkedHashMap<>();
		rules.forEach((path, info) -> ruleMap.put(path, info.toMap()));
		ret.put("rules", ruleMap);
		ret.put("enabled", enabled);
		return ret;
	}

	@SuppressWarnings("unchecked")
	public static MaskingRuleWrapper fromMap(Map<String, Object> map) {
		MaskingRuleWrapper ret = new MaskingRuleWrapper();
		if (map == null) {
			return ret;
		}
		Object ruleMap = map.get("rules");
		if (ruleMap instanceof Map) {
			((Map<String, Object>) ruleMap).forEach((path, info) -> {
				DMConfigurationInfo method = info instanceof Map ? DMConfigurationInfo.fromMap((Map<String, Object>) info) : null;
				if (method != null) {
					ret.rules.put(path, method);
				}
			});
		}
		ret.enabled = !Boolean.FALSE.equals(map.get("enabled"));
		return ret;
	}
}
