/*
 * Command with the copy icon and shortcut whose work is the Runnable passed in; the class only
 * adapts that Runnable to ActionBase.
 */
package t3.utils.collectionview.actions;

import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;

/**
 * Copies the query as a shell find statement.
 */
public class CopyQueryAction extends ActionBase {

	private final Runnable action;

	public CopyQueryAction(Runnable action) {
		super(ActionId.COLLECTION_COPY_QUERY, IconName.Copy);
		this.action = action;
	}

	@Override
	public void execute() {
		action.run();
	}
}
