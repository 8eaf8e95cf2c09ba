/*
 * Menu action bound to one preset: selecting it stores that preset on the entry and refreshes the
 * owner's viewer so the row is relabelled.
 */
package t3.utils.gui.colorpreset;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PresetSelectionListener extends SelectionAdapter {
	final Object dialog;
	final ColorPreset preset;
	final ColorMenu owner;

	/**
	 * dialog must be a ColorEntry, or widgetSelected throws ClassCastException.
	 */
	PresetSelectionListener(ColorMenu select, Object dialog, ColorPreset preset) {
		this.owner = select;
		this.dialog = dialog;
		this.preset = preset;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		((ColorEntry)this.dialog).setColorChoice(this.preset);
		this.owner.panel.viewer.refresh();
	}
}
