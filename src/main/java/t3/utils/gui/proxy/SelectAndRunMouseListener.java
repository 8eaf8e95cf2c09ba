package t3.utils.gui.proxy;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SelectAndRunMouseListener extends MouseAdapter {
	/**
	 * Outer instance reference.
	 */
	final ProxyRow owner;

	/**
	 * Callback to invoke.
	 */
	final Runnable action;

	/**
	 * Create new instance with the provided owner.
	 *
	 * @param owner  Owner
	 * @param action Callback to invoke
	 */
	SelectAndRunMouseListener(ProxyRow owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void mouseDown(MouseEvent event) {
		owner.checkbox.setSelection(true);
		action.run();
	}
}
