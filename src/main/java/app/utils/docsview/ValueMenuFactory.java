package app.utils.docsview;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Shared value menu item factory.
 */
public class ValueMenuFactory {

	/**
	 * Adds the value menu items.
	 *
	 * @param clickHandler the click handler
	 * @param menu the menu
	 * @param options the options
	 * @param separatorPresent true if separator is present
	 * @return true, if successful
	 */
	public static boolean addValueMenuItems(final ClickHandler clickHandler, Menu menu, DocViewOptions options,
			boolean separatorPresent) {

		// The return value says whether a separator belongs before the next group: true once items
		// are added, otherwise the incoming flag is passed on.
		if (options.hasValueActions()) {
			// Callers pass false when nothing precedes this group, so the menu does not start with
			// a separator.
			addSeparator(menu, separatorPresent);
			addMenuItem(new MenuItemSpec(menu, ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT),
					(Consumer<SelectionEvent>) s -> clickHandler.onCopyToClipboard(CopyType.VALUE_AS_TEXT),
					"Copy Value As Text");
			addMenuItem(new MenuItemSpec(menu, ActionId.MAIN_MENU_EDIT_COPY_VALUE),
					(Consumer<SelectionEvent>) s -> clickHandler.onCopyToClipboard(CopyType.VALUE), "Copy Value");
			addMenuItem(new MenuItemSpec(menu, ActionId.MAIN_MENU_EDIT_COPY_FIELD),
					(Consumer<SelectionEvent>) s -> clickHandler.onCopyToClipboard(CopyType.FIELD), "Copy Field");
			addMenuItem(new MenuItemSpec(menu, ActionId.MAIN_MENU_EDIT_COPY_PATH),
					(Consumer<SelectionEvent>) s -> clickHandler.onCopyToClipboard(CopyType.FIELD_PATH),
					"Copy Field Path");

			// Only offered when options.hasObjectIdDate() holds; the four copy items above are
			// always added in this branch.
			if (options.hasObjectIdDate()) {
				addMenuItem(new MenuItemSpec(menu, ActionId.MAIN_MENU_EDIT_COPY_OBJECT_ID_DATE),
						(Consumer<SelectionEvent>) s -> clickHandler.onCopyToClipboard(CopyType.OBJECT_ID_DATE),
						"Copy ObjectId Date");
			}
			return true;
		} else if (options.hasSelectedItems()) {
			addSeparator(menu, separatorPresent);
			// Reuses the copy-value-as-text shortcut, but copies with CopyType.FIELD under the
			// label Copy Selected Items.
			addMenuItem(new MenuItemSpec(menu, ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT),
					(Consumer<SelectionEvent>) s -> clickHandler.onCopyToClipboard(CopyType.FIELD),
					"Copy Selected Items");
			return true;
		}
		return separatorPresent;
	}

	/**
	 * Adds the menu item.
	 *
	 * @param spec the spec
	 * @param action the action
	 * @param text the text
	 */
	@SuppressWarnings("rawtypes")
	private static void addMenuItem(MenuItemSpec spec, Consumer action, String text) {

		final MenuItem item = new ActionMenuItem(spec.getParent(), SWT.PUSH);
		item.setText(text);
		// The accelerator comes from the action id, so items sharing an id show the same shortcut.
		ShortcutUtils.setMenuAccelerator(item, spec.getActionId());
		item.addSelectionListener(new ConsumerSelectionListener(action));
	}

	/**
	 * Adds the separator.
	 *
	 * @param menu the menu
	 * @param separatorPresent the separator present
	 */
	public static void addSeparator(Menu menu, boolean separatorPresent) {

		// No item is added when nothing precedes the new group.
		if (separatorPresent) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
	}

	/**
	 * Adds the export menu item.
	 *
	 * @param menu the menu
	 * @param listener the listener
	 * @param exportActionEnabled true if the export action is enabled
	 * @param separatorPresent the separator present
	 */
	public static void addExportMenuItem(Menu menu, final ViewEventListener listener, final boolean exportActionEnabled,
			boolean separatorPresent) {

		if (exportActionEnabled) {
			addSeparator(menu, separatorPresent);
			final MenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Export Documents");
			item.setImage(IconFactory.getIcon(IconName.Blank));
			// Selection is handled by a ResultsPanelImpl wrapping the listener.
			item.addSelectionListener(new ResultsPanelImpl(listener));
		}
	}

}
