package t3.utils.keys;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.store.AppPreferences;
import t3.utils.store.ChangeHandler;
import t3.utils.swt.SwtUtils;
import t3.utils.gui.ActionMenuItem;

/**
 * Utility methods to provide support for shortcut handling: applying shortcuts to menu items and tool items,
 * keeping them up to date when the shortcut preferences change, and matching key codes.
 */
public class ShortcutUtils {

	/**
	 * Sets the first accelerator of the given action on this menu item.
	 *
	 * @param menuItem menu item
	 * @param action   application id
	 */
	public static void setMenuAccelerator(MenuItem menuItem, ActionId action) {
		if (SwtUtils.isNullOrDisposed(menuItem)) {
			return;
		}

		menuItem.setAccelerator(action.getFirstAccelerator());
	}

	/**
	 * Shows the action's first shortcut on a menu item that is being shown (menus set it each
	 * time they open, so changed key bindings take effect). Same as
	 * {@link #setMenuAccelerator(MenuItem, ActionId)}.
	 */
	public static void applyShortcut(MenuItem menuItem, ActionId action) {
		setMenuAccelerator(menuItem, action);
	}

	/** Same as {@link #applyShortcut(MenuItem, ActionId)}. */
	public static void showShortcut(MenuItem menuItem, ActionId action) {
		setMenuAccelerator(menuItem, action);
	}

	/**
	 * Only the second and later combinations are bound in the table, because the first is handled
	 * as the menu accelerator.
	 */
	public static void bindAccelerator(ActionMenuItem menuItem, ActionId action, ShortcutTable table) {
		if (SwtUtils.isNullOrDisposed(menuItem)) {
			return;
		}

		//set first shortcut as the menu item's accelerator
		menuItem.setAccelerator(action.getFirstAccelerator(), true);

		//react to second and all subsequent shortcuts
		table
			.builder((key, stateMask) -> action.getKeyCombinations().stream().skip(1).anyMatch(kc -> kc.matches(key, stateMask)))
			.when(key -> !menuItem.isDisposed() && menuItem.isEnabled())
			.thenRun(() -> menuItem.notifyListeners(SWT.Selection, new Event()));

		// Refreshes only the accelerator; the table binding reads the action's combinations at
		// each key press and needs no refresh.
		final ChangeHandler handler = keysChanged -> SwtUtils.execIfNotDisposed(menuItem, (Runnable) () -> {
			if (keysChanged.contains("shortcutManager")) {
				menuItem.setAccelerator(action.getFirstAccelerator(), true);
			}
		});

		AppPreferences.getInstance().addChangeHandler(handler);

		// Removes the handler on dispose so preferences keep no reference to a disposed item.
		menuItem.addDisposeListener(l -> AppPreferences.getInstance().removeChangeHandler(handler));
	}

	/**
	 * @see {@link #setToolTip(ToolItem, String, ActionId)}
	 */
	public static void setToolTipWithSuffix(ToolItem toolItem, String tooltip, ActionId shortcut, String shortcutSuffix) {
		if (SwtUtils.isNullOrDisposed(toolItem)) {
			return;
		}

		final String shortcutString = shortcut.formatFirstKeyCombination();
		// An action without shortcut gets no empty parentheses, e.g. "Save (Ctrl+S)" or just
		// "Save".
		toolItem.setToolTipText(tooltip + (shortcutString.isEmpty() ? "" : (" (" + shortcutString + ")")) + shortcutSuffix);
	}

	/**
	 * @see {@link #setToolTip(ToolItem, String, ActionId)}
	 */
	public static void bindToolTip(ToolItem toolItem, String tooltip, ActionId action, String shortcutSuffix) {
		if (SwtUtils.isNullOrDisposed(toolItem)) {
			return;
		}

		setToolTipWithSuffix(toolItem, tooltip, action, shortcutSuffix);

		//refresh the tooltip whenever the shortcut preferences change

		final ChangeHandler handler = keysChanged -> SwtUtils.execIfNotDisposed(toolItem, (Runnable) () -> {
			if (keysChanged.contains("shortcutManager")) {
				setToolTipWithSuffix(toolItem, tooltip, action, shortcutSuffix);
			}
		});

		AppPreferences.getInstance().addChangeHandler(handler);

		toolItem.addDisposeListener(e -> AppPreferences.getInstance().removeChangeHandler(handler));
	}

	/**
	 * Sets the tooltip for this tool item, followed by the action's first shortcut, and keeps it up to date.
	 *
	 * @param toolItem tool item
	 * @param tooltip  tooltip text
	 * @param action   application id
	 */
	public static void setToolTip(ToolItem toolItem, String tooltip, ActionId action) {
		bindToolTip(toolItem, tooltip, action, "");
	}

	/**
	 * Key codes above 65535 are returned unchanged; letters are upper-cased.
	 */
	/** Whether the modifier keys are all held in the state mask. */
	public static boolean hasModifier(int modifier, int stateMask) {
		return (stateMask & modifier) == modifier;
	}

	public static int normalizeKeyCode(int keyCode) {
		// Values above 65535 are SWT special keys rather than characters and must not be
		// case-mapped.
		if (keyCode > 65535) {
			return keyCode;
		} else if (Character.isDefined(keyCode) && Character.isLetter(keyCode)) {
			return Character.toUpperCase(keyCode);
		}

		return keyCode;
	}

	/** Same as {@link #attachShortcut(ActionMenuItem, ActionId)}. */
	public static void setAccelerator(ActionMenuItem menuItem, ActionId action) {
		attachShortcut(menuItem, action);
	}

	/** Same as {@link #attachShortcut(ActionMenuItem, ActionId)}. */
	public static void bindShortcut(ActionMenuItem menuItem, ActionId action) {
		attachShortcut(menuItem, action);
	}

	/**
	 * Shows the action's first key combination on the menu item. The key itself is handled by the
	 * shortcut table of the control the menu belongs to.
	 */
	public static void attachShortcut(ActionMenuItem menuItem, ActionId action) {
		if (SwtUtils.isNullOrDisposed(menuItem) || action == null) {
			return;
		}
		menuItem.setAccelerator(action.getFirstAccelerator(), true);
	}

	public static KeyMatcher plainKeyMatcher() {
		// Matches only unmodified character keys, e.g. for typing-to-search.
		return (key, stateMask) -> stateMask == SWT.None && SwtUtils.isCharacterKey(key);
	}

	/**
	 * Whether the control is a text editor the user types into; a StyledText is one unless made
	 * read-only (a collection tab's query inputs, locked while a query runs, stay editors).
	 */
	public static boolean isTextEditor(Control control) {
		if (control instanceof StyledText text) {
			return (text.getStyle() & SWT.READ_ONLY) == 0;
		}
		if (control instanceof Text text) {
			return text.getEditable();
		}
		return control instanceof Combo combo && (combo.getStyle() & SWT.READ_ONLY) == 0 || control instanceof Spinner;
	}

	/**
	 * Whether a focused text editor uses the key itself: typing, Enter, Del and the caret keys
	 * (alone or with Shift), and Ctrl with a caret or deletion key or with A, C, V, X, Z or Y (select
	 * all, clipboard, undo, redo). Application-wide shortcuts leave these keys to the editor.
	 */
	public static boolean isEditingKey(int keyCode, int stateMask) {
		int key = normalizeKeyCode(keyCode);
		boolean caretKey = key == SWT.ARROW_LEFT || key == SWT.ARROW_RIGHT || key == SWT.ARROW_UP || key == SWT.ARROW_DOWN
				|| key == SWT.HOME || key == SWT.END || key == SWT.PAGE_UP || key == SWT.PAGE_DOWN || key == SWT.INSERT;
		if ((stateMask & (SWT.MOD1 | SWT.MOD3)) == 0) {
			return caretKey || key < 0x10000 && key != SWT.ESC;
		}
		return (stateMask & SWT.MOD3) == 0 && (caretKey || key == SWT.DEL || key == SWT.BS || "ACVXZY".indexOf(key) >= 0);
	}

	/** Data key of a menu item: its accelerator, resting while a text editor has the focus. */
	private static final String RESTING_ACCELERATOR = "restingAccelerator";

	/**
	 * With {@code rest}, takes the accelerators that a text editor uses itself ({@link #isEditingKey})
	 * off the menu's items and sub-menus, so the keys reach the focused editor; without, gives them
	 * back.
	 */
	public static void restEditingAccelerators(Menu menu, boolean rest) {
		if (SwtUtils.isNullOrDisposed(menu)) {
			return;
		}
		for (MenuItem item : menu.getItems()) {
			int accelerator = item.getAccelerator();
			if (rest && accelerator != 0 && isEditingKey(accelerator & SWT.KEY_MASK, accelerator & SWT.MODIFIER_MASK)) {
				item.setData(RESTING_ACCELERATOR, accelerator);
				item.setAccelerator(0);
			} else if (!rest && item.getData(RESTING_ACCELERATOR) instanceof Integer resting) {
				item.setData(RESTING_ACCELERATOR, null);
				if (accelerator == 0) {
					item.setAccelerator(resting);
				}
			}
			restEditingAccelerators(item.getMenu(), rest);
		}
	}

	public static boolean modifiersMatch(int modifiers, int stateMask) {
		// Bits outside the modifier mask are ignored, so mouse button state in stateMask does not
		// prevent a match.
		return (modifiers & SWT.MODIFIER_MASK) == (stateMask & SWT.MODIFIER_MASK);
	}

}
