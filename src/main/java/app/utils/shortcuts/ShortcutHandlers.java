/*
 * Shortcut table adding on(action), whose Binding attaches a runnable to that action through
 * builderForShortcut(action).thenRun when bind is called.
 */
package app.utils.shortcuts;

import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;

/**
 * The shortcuts of a control: each action's keys run what is bound to it.
 */
public class ShortcutHandlers extends ShortcutTable {

	/** What the keys of an action run. */
	public interface Binding {
		void bind(Runnable action);
	}

	public Binding on(ActionId action) {
		return runnable -> builderForShortcut(action).thenRun(runnable);
	}
}
