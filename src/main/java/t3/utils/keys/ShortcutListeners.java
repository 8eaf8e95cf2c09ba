package t3.utils.keys;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

/**
 * Attaches a {@link ShortcutTable} to SWT widgets.
 */
public class ShortcutListeners {

	/**
	 * Consumes a key press only when a matching binding's action reports success, so unhandled
	 * keys keep reaching the control.
	 */
	public static KeyListener keyListener(ShortcutTable table) {
		return KeyListener.keyPressedAdapter(event -> handleKey(event, table));
	}

	/**
	 * Attaches bound keys to {@link VerifyKeyListener}, intended for use with {@link StyledText}
	 *
	 * @param table the shortcut table
	 */
	public static VerifyKeyListener verifyKeyListener(ShortcutTable table) {
		// Clearing doit in a verify key listener stops StyledText from inserting or otherwise
		// handling the key.
		return event -> handleKey(event, table);
	}

	/**
	 * Only cancels traversal for keys with a binding accepting a null context; it never runs the
	 * action itself.
	 */
	public static TraverseListener traverseListener(ShortcutTable table) {
		return event -> {
			// An already cancelled traversal is left alone.
			if (event.doit) {
				if (table.hasBinding(event.keyCode, event.stateMask)) {
					event.doit = false;
				}
			}
		};
	}

	/**
	 * Both listeners are needed: without the traverse listener, keys like Tab or Escape could move
	 * focus before the key listener sees them.
	 */
	public static void attach(Control control, ShortcutTable table) {
		control.addKeyListener(keyListener(table));
		control.addTraverseListener(traverseListener(table));
	}

	/**
	 * Attaches shortcuts to a StyledText control, dispatching them via a {@link VerifyKeyListener}
	 * and suppressing traversal for keys that have a binding.
	 *
	 * @param text  the StyledText to attach to
	 * @param table the shortcut table
	 */
	public static void attachToText(StyledText text, ShortcutTable table) {
		//for text components, shortcuts are dispatched from a verify key listener
		text.addVerifyKeyListener(ShortcutListeners.verifyKeyListener(table));

		//keys with a registered binding must not trigger traversal
		text.addTraverseListener(ShortcutListeners.traverseListener(table));
	}

	/**
	 * Passes a null context, so only bindings whose condition accepts null can fire from widget
	 * listeners.
	 */
	private static void handleKey(KeyEvent event, ShortcutTable table) {
		if (event.doit) { //don't react for already consumed events
			if (table.dispatchFor(event.keyCode, event.stateMask, null)) { //call shortcut, if binding exists
				event.doit = false; //consume event, stop event processing
			}
		}
	}

}
