/*
 * Builds a fresh SWT pop-up menu on every open call: one push item per ColorPreset in declaration
 * order, a separator, then a custom item. Each item's listener receives this menu object and the
 * entry, and preset items also get their preset. The menu disposes itself after hiding, so
 * repeated opens never pile up menus.
 */
package t3.utils.gui.colorpreset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The colour menu of a {@link ColorPresetDialog}: one item per {@link ColorPreset} and "Custom..." for
 * the colour picker. The chosen colour is stored in the entry the menu was opened for.
 */
class ColorMenu {
	/**
	 * The dialog that created this menu, reachable by the item listeners through the menu object
	 * they receive.
	 */
	final ColorPresetDialog panel;
	/** The control the menu opens on. */
	final Control parent;

	ColorMenu(ColorPresetDialog panel, Control parent) {
		this.panel = panel;
		this.parent = parent;
	}

	/** Opens the menu at the cursor for the entry, an {@link ColorEntry}. */
	void open(Object entry) {
		Menu menu = new Menu(parent);
		for (ColorPreset preset : ColorPreset.values()) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(preset.getDescription());
			item.setImage(preset.getIcon());
			item.addSelectionListener(new PresetSelectionListener(this, entry, preset));
		}
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem custom = new MenuItem(menu, SWT.PUSH);
		custom.setText("Custom...");
		custom.addSelectionListener(new CustomColorListener(this, entry));
		// The menu is disposed once it was hidden and its selection handled.
		menu.addMenuListener(MenuListener.menuHiddenAdapter(
				e -> parent.getDisplay().asyncExec(menu::dispose)));
		menu.setVisible(true);
	}
}
