/*
 * Plain Composite subclass that gives the tour window's header strip its own type.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.widgets.Composite;

public class TitleBar extends Composite {
	TitleBar(Composite parent, int style) {
		super(parent, style);
	}
}
