/*
 * Builds refresh actions for check-style toolbar items. The returned Runnable reads the flag anew
 * each time it runs, so one runnable can be called after every change of the flag.
 */
package app.eldanex.gui.hints.binding;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.SwtUtils;

/**
 * Keeps a check tool item in step with a flag.
 */
public final class ToggleBinder {

	private ToggleBinder() {
	}

	/** Returns what sets the item's check state from the flag; run it after each change. */
	public static Runnable bind(ToolItem item, BooleanSupplier state) {
		return () -> {
			// SWT widgets throw once disposed, so a refresh that runs after the item is gone does
			// nothing.
			if (SwtUtils.isAlive(item)) {
				item.setSelection(state.getAsBoolean());
			}
		};
	}
}
