/*
 * Static helpers for the main menu bar. Several names are aliases that delegate to createCascade,
 * createItem or createActionItem, so a change to those three applies to every alias. Feature-gated
 * creators return null instead of an item, and callers must allow for that; updateMenuItems
 * already skips nulls. setItemsEnabled and restoreItems work as a pair: items switched off while a
 * menu is shown are switched back on when it hides.
 */
package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.gui.ActionMenuItem;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;

/**
 * Creates the items of the main menu bar: cascades, push items running an action, check items
 * bound to a shortcut, and items shown only when a licensed feature is enabled. It also switches
 * a menu's items on while the menu is shown and back on for their accelerators once it hides.
 */
final class MenuItemFactory {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private MenuItemFactory() {
	}

	/**
	 * Appends a cascade item with the given text to the bar and returns its drop-down menu.
	 */
	static Menu createCascade(Menu bar, String text) {
		MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
		cascade.setText(text);
		// The drop-down is parented to the cascade item and then attached to it; without setMenu
		// the item would show no submenu.
		Menu menu = new Menu(cascade);
		cascade.setMenu(menu);
		return menu;
	}

	/** Same as {@link #createCascade(Menu, String)}. */
	static Menu createSubMenu(Menu parent, String text) {
		return createCascade(parent, text);
	}

	/** Same as {@link #createCascade(Menu, String)}. */
	static Menu addSubmenu(Menu parent, String text) {
		return createCascade(parent, text);
	}

	/**
	 * Appends a push item with the given text and no action yet.
	 */
	static ActionMenuItem createItem(Menu menu, String text) {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText(text);
		return item;
	}

	/** Same as {@link #createItem(Menu, String)}. */
	static ActionMenuItem addPushItem(Menu menu, String text) {
		return createItem(menu, text);
	}

	/**
	 * Appends an item of the given style that runs the action when selected.
	 */
	static ActionMenuItem createActionItem(Menu menu, String text, Runnable action, int style) {
		ActionMenuItem item = new ActionMenuItem(menu, style);
		item.setText(text);
		// The event is ignored and the action runs on every selection. For a check or radio style,
		// that comes after the item's state has changed.
		item.addListener(SWT.Selection, event -> action.run());
		return item;
	}

	/** Same as {@link #createActionItem(Menu, String, Runnable, int)}. */
	static ActionMenuItem createItem(Menu menu, String text, Runnable action, int style) {
		return createActionItem(menu, text, action, style);
	}

	/** Same as {@link #createActionItem(Menu, String, Runnable, int)}. */
	static ActionMenuItem addActionItem(Menu menu, String text, Runnable action, int style) {
		return createActionItem(menu, text, action, style);
	}

	/** Same as {@link #createActionItem(Menu, String, Runnable, int)}. */
	static ActionMenuItem addItem(Menu menu, String text, Runnable action, int style) {
		return createActionItem(menu, text, action, style);
	}

	/**
	 * Appends a push item that runs the action.
	 */
	static ActionMenuItem createDefaultActionItem(Menu menu, String text, Runnable action) {
		return createActionItem(menu, text, action, SWT.PUSH);
	}

	/**
	 * Appends a push item running the action, but only when the feature is enabled in the current
	 * licence; returns null (and adds nothing) otherwise.
	 */
	static ActionMenuItem createFeatureItem(Menu menu, String text, Feature feature, Runnable action) {
		// A null feature means no gating. Example: a null feature adds the item; a feature that
		// FeatureFlags2 reports as disabled returns null and leaves the menu unchanged.
		if (feature != null && !FeatureFlags2.isEnabled(feature)) {
			return null;
		}
		return createActionItem(menu, text, action, SWT.PUSH);
	}

	/** Same as {@link #createFeatureItem(Menu, String, Feature, Runnable)}. */
	static ActionMenuItem addFeatureItem(Menu menu, String text, Feature feature, Runnable action) {
		return createFeatureItem(menu, text, feature, action);
	}

	/**
	 * Appends a check item whose accelerator is the action's shortcut.
	 */
	static ActionMenuItem createCheckItem(Menu menu, String text, ActionId actionId, ShortcutTable table) {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.CHECK);
		item.setText(text);
		// The accelerator comes from the table's binding for actionId; no selection listener is
		// added here.
		ShortcutUtils.bindAccelerator(item, actionId, table);
		return item;
	}

	/**
	 * Appends the "Query Profiler" item (when the feature is enabled): it records where it was
	 * opened from, then opens the profiler.
	 */
	static ActionMenuItem createQueryProfilerItem(Menu menu, Runnable telemetry) {
		return createFeatureItem(menu, "Query &Profiler...", Feature.QUERY_PROFILER, () -> {
			// Telemetry runs first, so the origin is recorded before the profiler opens.
			telemetry.run();
			// The window is looked up when the item is selected, not when the menu is built.
			AppWindow.getInstance().openQueryProfiler();
		});
	}

	/** Same as {@link #createQueryProfilerItem(Menu, Runnable)}. */
	static ActionMenuItem createProfilerItem(Menu menu, Runnable telemetry) {
		return createQueryProfilerItem(menu, telemetry);
	}

	/**
	 * Whether the Collection menu's "Open Collection Tab" / "Open View Tab" item can run: the
	 * document area is usable and the active tab or the tree offers a collection or view.
	 */
	static boolean openTabText(boolean viewTabs, SelectionState active, SelectionState selected, SelectionState model) {
		// Only the view flag of each state is read; SelectionState.of sets it when at least one
		// matching entry exists. Example: viewTabs true, active NONE and selected built from one
		// collection give true; viewTabs false always gives false.
		return viewTabs && (active.view || selected.view || model.view);
	}

	/**
	 * Sets every item of the menu to the given state, except the listed ones, which are left as
	 * they are.
	 */
	static void setItemsEnabled(Menu menu, boolean enabled, MenuItem[] except) {
		// except must be an array, not null, and restoreAllItems passes an empty one for this
		// reason. contains compares by equals, so each item costs a scan of the list.
		List<MenuItem> skip = Arrays.asList(except);
		for (MenuItem item : menu.getItems()) {
			if (!skip.contains(item)) {
				item.setEnabled(enabled);
			}
		}
	}

	/**
	 * Sets the listed items to the given state.
	 */
	static void updateMenuItems(Menu menu, boolean enabled, MenuItem[] items) {
		for (MenuItem item : items) {
			// Null entries (such as feature items that were never created), disposed items and
			// items of another menu are passed over.
			if (item != null && !item.isDisposed() && item.getParent() == menu) {
				item.setEnabled(enabled);
			}
		}
	}

	/**
	 * Called when the menu hides: enables its items again (except the listed ones) so their
	 * accelerators keep working; each action checks its own preconditions.
	 */
	static void restoreItems(Menu menu, MenuItem[] except) {
		// The hide event can arrive after the menu is disposed, and reading its items then would
		// throw.
		if (menu.isDisposed()) {
			return;
		}
		setItemsEnabled(menu, true, except);
	}

	/** Same as {@link #restoreItems(Menu, MenuItem[])} with no exception. */
	static void restoreAllItems(Menu menu) {
		// An empty array is passed rather than null because setItemsEnabled wraps it with
		// Arrays.asList.
		restoreItems(menu, new MenuItem[0]);
	}

	/** Same as {@link #restoreAllItems(Menu)}. */
	static void resetMenu(Menu menu) {
		restoreAllItems(menu);
	}
}
