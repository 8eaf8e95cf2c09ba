package t3.utils.gui.proxy;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SelectValueListener extends MouseAdapter {
	/**
	 * Outer instance reference.
	 */
	final SettingsBinding owner;

	/**
	 * Create new instance with the provided owner.
	 *
	 * @param owner Owner
	 */
	SelectValueListener(SettingsBinding owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDown(MouseEvent event) {
		if (owner.valueNode != null) {
			owner.listener.viewer.setSelection(new StructuredSelection(owner.valueNode));
		}
	}
}
