/*
 * Ties two page controls to their tree nodes by adding mouse listeners that receive this binding
 * and read its listener and nodes.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.widgets.Control;

import t3.utils.gui.dialogs.settings.model.ProxyNode;

/**
 * Links a setting shown on a page to the settings tree: a click on the key control selects the
 * key's node, a click on the value control the value's node. Either node may be null.
 */
class SettingsBinding {
	final EditTaskListener listener;
	final ProxyNode keyNode;
	final ProxyNode valueNode;

	SettingsBinding(EditTaskListener listener, Control keyControl, ProxyNode keyNode, Control valueControl, ProxyNode valueNode) {
		this.listener = listener;
		this.keyNode = keyNode;
		this.valueNode = valueNode;
		// Both controls must be non-null, since a listener is added to each of them
		// unconditionally.
		keyControl.addMouseListener(new SelectKeyListener(this));
		valueControl.addMouseListener(new SelectValueListener(this));
	}
}
