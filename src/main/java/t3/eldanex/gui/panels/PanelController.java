package t3.eldanex.gui.panels;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.tabs.TabHandler;

/**
 * The controller of a panel that shows data of the open connections. The connection tree closes
 * the panel (disposes its composite) when its connection or database goes away.
 */
public interface PanelController extends TabHandler {

	/** The panel's top control. */
	Composite getComposite();
}
