/*
 * Builds a push-button tool bar whose labels, icons and callbacks depend on the share mode. In
 * history mode the three kept buttons are Save as Query, Delete and Clear History. Otherwise they
 * are Edit, Open and Delete, plus a Refresh button that is always enabled. The three kept buttons
 * are stored so the owning tab can switch them on and off as its selection and list change.
 */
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
 * The tool bar of a query panel tab: an action on a single selected entry, one on the selection,
 * one on the entries (history: save as query, delete, clear; saved queries: edit, open, delete)
 * and, for saved queries, reloading them. Actions are enabled by what is selected and listed.
 */
public class ActionToolbar {

	private final ToolItem single;

	private final ToolItem selection;

	private final ToolItem content;

	/**
	 * Callbacks first to third go to the three kept buttons in order; fourth is wired only when
	 * the mode is not HISTORY.
	 */
	public ActionToolbar(Composite parent, ShareMode mode, ResourceLocation tabType, Consumer<SelectionEvent> first,
			Consumer<SelectionEvent> second, Consumer<SelectionEvent> third, Consumer<SelectionEvent> fourth) {
		ToolBar bar = (ToolBar) ToolBarFactory.widgetFactory10.createWidget(parent);
		boolean history = mode == ShareMode.HISTORY;
		single = item(bar, history ? "Save as Query..." : "Edit...", history ? IconName.Save : IconName.Edit, first);
		selection = item(bar, history ? "Delete" : "Open", history ? IconName.Delete : IconName.Open, second);
		content = item(bar, history ? "Clear History" : "Delete", history ? IconName.Broom : IconName.Delete, third);
		if (!history) {
			// The Refresh item is not kept in a field, so nothing ever disables it.
			item(bar, "Refresh", IconName.Refresh, fourth);
		}
		// Nothing is selected yet, so these two start disabled; the content button stays enabled
		// until setContentActionsEnabled is called.
		setSingleSelectionActionsEnabled(false);
		setSelectionActionsEnabled(false);
	}

	private static ToolItem item(ToolBar bar, String text, IconName icon, Consumer<SelectionEvent> action) {
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText(text);
		item.setImage(IconFactory.getImage(icon));
		// Only widgetSelected reaches the callback; default selection is ignored.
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
