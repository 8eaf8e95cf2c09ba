/*
 * Abstract base for the commands of a query box's context menu. It holds the shortcut id, from
 * which the menu text is taken, and an optional icon, and leaves execute to the subclasses.
 */
package t3.utils.collectionview.actions;

import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;

/**
 * A command of a query box's context menu: its text, icon and shortcut, and what it does.
 */
public abstract class ActionBase {

	private final ActionId shortcut;
	private final IconName icon;

	protected ActionBase(ActionId shortcut, IconName icon) {
		this.shortcut = shortcut;
		this.icon = icon;
	}

	public String getDescription() {
		// The description is read from the shortcut on every call rather than stored here.
		return shortcut.getDescription();
	}

	/** The menu icon, or null for none. */
	public IconName getIcon() {
		return icon;
	}

	public ActionId getShortcut() {
		return shortcut;
	}

	public abstract void execute();
}
