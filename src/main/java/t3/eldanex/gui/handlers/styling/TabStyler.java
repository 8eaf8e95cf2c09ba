/*
 * Walks a control tree depth-first and registers one focus listener on every control in it, so any
 * control that gains focus inside a tab reports to the same listener.
 */
package t3.eldanex.gui.handlers.styling;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wires a tab's content into the focus tracking of its owner: the focus listener is added to the
 * control and every control inside it, so focus anywhere in the content is reported.
 */
public final class TabStyler {

	private TabStyler() {
	}

	/**
	 * Adds the focus listener to the control and all its descendants (controls created later are
	 * not included).
	 */
	public static void apply(Control control, FocusListener listener) {
		// A null or disposed control, or a null listener, ends the walk for that branch without
		// error.
		if (control == null || control.isDisposed() || listener == null) {
			return;
		}
		control.addFocusListener(listener);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				apply(child, listener);
			}
		}
	}
}
