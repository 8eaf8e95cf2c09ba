/*
 * Holds one settings object per technique so the technique editors can switch between techniques
 * without losing what was typed for each. The constructor fills every technique with fresh
 * settings from create(). It then puts current.copy() in place of the entry for the rule's own
 * technique. getSelectedInfo reads the entry of whichever technique is chosen.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumMap;
import java.util.Map;

/**
 * What the technique editors of a rule work on: the settings of every technique (the rule's own
 * for its technique, the starting ones for the others) and the technique chosen.
 */
public class MaskingConfig {

	/**
	 * Has a key for every enum constant from construction on, so get for any technique finds an
	 * entry.
	 */
	private final Map<InitialOperatorSelectionListener, DMConfigurationInfo> infos = new EnumMap<>(InitialOperatorSelectionListener.class);

	private InitialOperatorSelectionListener selected;

	/** The settings of the rule's technique (null: not masked). */
	public MaskingConfig(DMConfigurationInfo current) {
		for (InitialOperatorSelectionListener key : InitialOperatorSelectionListener.values()) {
			infos.put(key, key.create());
		}
		// When of(current) gives null, no entry is replaced and nothing is selected.
		selected = InitialOperatorSelectionListener.of(current);
		if (selected != null) {
			infos.put(selected, current.copy());
		}
	}

	public Map<InitialOperatorSelectionListener, DMConfigurationInfo> getInfos() {
		return infos;
	}

	/** The chosen technique, or null for none. */
	public InitialOperatorSelectionListener getSelected() {
		return selected;
	}

	public void setSelected(InitialOperatorSelectionListener selected) {
		this.selected = selected;
	}

	/** The settings of the chosen technique, or null. */
	public DMConfigurationInfo getSelectedInfo() {
		return selected == null ? null : infos.get(selected);
	}
}
