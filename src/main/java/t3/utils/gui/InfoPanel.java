/*
 * Gives LinkBanner's icon, message and link callback a name for informational banners and adds no
 * behaviour of its own.
 */
package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.icons.IconName;

/**
 * An information banner: an icon and a message whose links are passed to the callback.
 */
public class InfoPanel extends LinkBanner {

	public InfoPanel(Composite parent, String message, IconName icon, Consumer callback, int style) {
		super(parent, message, icon, callback, style);
	}
}
