/*
 * Describes one menu item by label, enabled flag, accelerator and action, and adds it to a menu
 * when populate is called. Selecting the item goes through a MenuItemListener that receives this
 * entry.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ActionMenuItem;

/**
 * Menu entry.
 * 
 */
class MenuEntry implements MenuPopulator {
	
	public MenuEntry(String label, 
					 boolean enabled, 
					 int accelerator,
					 Runnable run) {
		this.label = label;
		this.enabled = enabled;
		this.accelerator = accelerator;
		this.action = run;
	}

	@Override
	public void populate(Menu menu) {
		
		MenuItem item = new ActionMenuItem(menu, SWT.NONE);
		
		item.setText(label);
		item.setEnabled(enabled);
		
		// An accelerator of zero means none, so the item is left without one.
		if (accelerator != 0) {
			item.setAccelerator(accelerator);
		}
		
		item.addSelectionListener(new MenuItemListener(this));		
	}

	private final String label;
	private final boolean enabled;
	private final int accelerator;
	final Runnable action;
}
