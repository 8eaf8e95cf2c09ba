package t3.utils.querypanel;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.widgets.ToolBarFactory;

/**
 * The tool bar of a query panel tab. For the history: save the selected query, delete the
 * selection, clear the history. Actions are enabled by what is selected and listed.
 */
public class ActionToolbar {

	private final ToolItem single;

	private final ToolItem selection;

	private final ToolItem content;

	/**
	 * @param first  handles the action on a single selected entry (history: Save as Query)
	 * @param second handles the action on the selection (history: Delete)
	 * @param third  handles the action on all entries (history: Clear History)
	 * @param fourth handles a fourth action, which the history has not
	 */
	public ActionToolbar(Composite parent, ShareMode mode, ResourceLocation tabType, Consumer<SelectionEvent> first,
			Consumer<SelectionEvent> second, Consumer<SelectionEvent> third, Consumer<SelectionEvent> fourth) {
		ToolBar bar = (ToolBar) ToolBarFactory.widgetFactory10.createWidget(parent);
		single = item(bar, "Save as Query...", IconName.Save, first);
		selection = item(bar, "Delete", IconName.Delete, second);
		content = item(bar, "Clear History", IconName.Broom, third);
		setSingleSelectionActionsEnabled(false);
		setSelectionActionsEnabled(false);
	}

	private static ToolItem item(ToolBar bar, String text, IconName icon, Consumer<SelectionEvent> action) {
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText(text);
		item.setImage(IconFactory.getImage(icon));
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(action));
		return item;
	}

	public void setSingleSelectionActionsEnabled(boolean enabled) {
		single.setEnabled(enabled);
	}

	public void setSelectionActionsEnabled(boolean enabled) {
		selection.setEnabled(enabled);
	}

	public void setContentActionsEnabled(boolean enabled) {
		content.setEnabled(enabled);
	}
}
