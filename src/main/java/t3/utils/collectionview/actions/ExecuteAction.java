/*
 * Runs the query by replaying the first accelerator of the run shortcut through the shared
 * shortcut table, so it acts as pressing that key would.
 */
package t3.utils.collectionview.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;

import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutRegistry;

/**
 * Runs the query of the tab the box belongs to, as its run shortcut does.
 */
public class ExecuteAction extends EditorAction {

	public ExecuteAction(StyledText editor) {
		super(editor, ActionId.COLLECTION_RUN_QUERY, IconName.Run);
	}

	@Override
	public void execute() {
		int accelerator = getShortcut().getFirstAccelerator();
		// The accelerator packs the key and the modifiers into one int; the two masks split it
		// into the separate arguments that dispatch takes.
		ShortcutRegistry.INSTANCE.getShortcutTable().dispatch(accelerator & SWT.KEY_MASK, accelerator & SWT.MODIFIER_MASK);
	}
}
