/*
 * Command with the paste icon and shortcut whose work is the Runnable passed in; the class only
 * adapts it to ActionBase.
 */
package t3.utils.collectionview.actions;

import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;

/**
 * Pastes a shell find statement into the query inputs.
 */
public class PasteQueryAction extends ActionBase {

	private final Runnable action;

	public PasteQueryAction(Runnable action) {
		super(ActionId.COLLECTION_PASTE_QUERY, IconName.Paste);
		this.action = action;
	}

	@Override
	public void execute() {
		action.run();
	}
}
