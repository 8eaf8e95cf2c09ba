/*
 * Supplies tree labels for proxy nodes: the node name as the text, in bold for top-level nodes and
 * in the default font for nodes that have a parent.
 */
package t3.utils.gui.proxy;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;

import t3.utils.gui.dialogs.settings.model.ProxyNode;

class ProxyLabelProvider extends ColumnLabelProvider {
	/**
	 * Create new instance.
	 */
	ProxyLabelProvider() {
	}

	@Override
	public String getText(Object element) {
		ProxyNode node = (ProxyNode) element;
		return node.getName();
	}

	@Override
	public Font getFont(Object element) {
		ProxyNode node = (ProxyNode) element;
		if (node.hasParent()) {
			// The fonts come from the shared JFace registry, which owns them, so nothing here
			// disposes them.
			FontRegistry fontRegistry = JFaceResources.getFontRegistry();
			return fontRegistry.get(JFaceResources.DEFAULT_FONT);
		}

		FontRegistry fontRegistry = JFaceResources.getFontRegistry();
		return fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
	}
}
