/*
 * Ties a unit's source and target names to its rule set and tells listeners when the rules change.
 * bind and reset replace the rule object, while undo restores into it in place, so anything
 * holding getRule() must fetch it again after a model-changed event. copy and toMap/fromMap carry
 * the config, the rules and the enabled flag; the last result and the listeners are not carried.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.utils.gui.ModelChangeListener;

/**
 * A data masking unit: a source collection, the target collection its masked copy goes to, and
 * the masking rules. Disabled units are skipped by "Run enabled units" and scheduled runs.
 */
public class MaskingItem {

	private MaskingUnitConfig config;

	private MaskingRuleWrapper rule = new MaskingRuleWrapper();

	private boolean enabled = true;

	/** The outcome of the last run in this session, or null. */
	private transient String lastResult;

	/** Told when the rules change; created on first use (XStream skips constructors). */
	private transient List<ModelChangeListener> listeners;

	public MaskingItem(MaskingUnitConfig config) {
		this.config = config;
	}

	/**
	 * Creates a unit from "database.collection" names of the source and the target.
	 */
	public static MaskingItem create(MaskingJob job, String source, String target) {
		// Example: "shop.users.archive" splits at the first dot into database "shop" and
		// collection "users.archive". A name with no dot gives a blank collection, which validate
		// reports as not set.
		String[] s = splitNamespace(source);
		String[] t = splitNamespace(target);
		return new MaskingItem(new MaskingUnitConfig(s[0], s[1], t[0], t[1]));
	}

	private static String[] splitNamespace(String namespace) {
		int dot = namespace.indexOf('.');
		if (dot < 0) {
			return new String[] {namespace, ""};
		}
		return new String[] {namespace.substring(0, dot), namespace.substring(dot + 1)};
	}

	public MaskingUnitConfig getConfig() {
		return config;
	}

	public MaskingRuleWrapper getRule() {
		return rule;
	}

	/**
	 * Makes the given rules (built from the collection's fields) the unit's rules; the rules the
	 * unit had are kept in them.
	 */
	public void bind(MaskingRuleWrapper rule) {
		// Old rules fill only the paths the new set lacks, so a rule the new set already has wins.
		// A disabled state carries over, but an enabled one never re-enables a disabled new set.
		if (this.rule != null && this.rule != rule) {
			this.rule.getRules().forEach((path, info) -> rule.getRules().putIfAbsent(path, info));
			if (!this.rule.isEnabled()) {
				rule.disable();
			}
		}
		// Rebuilds the tree so that carried-over rules appear as elements.
		rule.rebuild();
		this.rule = rule;
		fireModelChanged();
	}

	/** Same as {@link #getRule()}. */
	public MaskingRuleWrapper getRuleSet() {
		return rule;
	}

	/** Drops the rules, e.g. when the unit's source collection changed. */
	public void reset() {
		rule = new MaskingRuleWrapper();
		fireModelChanged();
	}

	public void addListener(ModelChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		listeners.add(listener);
	}

	public void removeListener(ModelChangeListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/** Tells the listeners that the rules changed. */
	public void fireModelChanged() {
		if (listeners != null) {
			// Iterates over a copy, so a listener may remove itself during the event.
			for (ModelChangeListener listener : new ArrayList<>(listeners)) {
				listener.onModelChanged(this);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** True when the unit runs (it is enabled). */
	public boolean isActive() {
		return enabled;
	}

	/** What the unit is shown as: its source and target. */
	public MaskingUnitConfig getLabel() {
		return config;
	}

	public String getLastResult() {
		return lastResult;
	}

	public void setLastResult(String lastResult) {
		this.lastResult = lastResult;
	}

	public MaskingItem copy() {
		// Rules go through the copy constructor, which calls copy() on each technique setting.
		MaskingItem ret = new MaskingItem(new MaskingUnitConfig(config));
		ret.rule = new MaskingRuleWrapper(rule);
		ret.enabled = enabled;
		return ret;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> ret = new LinkedHashMap<>();
		ret.put("config", config.toMap());
		ret.put("rule", rule.toMap());
		ret.put("enabled", enabled);
		return ret;
	}

	@SuppressWarnings("unchecked")
	public static MaskingItem fromMap(Map<String, Object> map) {
		MaskingItem ret = new MaskingItem(MaskingUnitConfig.fromMap((Map<?, ?>) map.get("config")));
		ret.rule = MaskingRuleWrapper.fromMap((Map<String, Object>) map.get("rule"));
		// Anything but an explicit false, including a missing key, counts as enabled.
		ret.enabled = !Boolean.FALSE.equals(map.get("enabled"));
		return ret;
	}

	@Override
	public String toString() {
		return config.toString();
	}
}
