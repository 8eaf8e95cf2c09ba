package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Kinds of plain widgets the tabs build in the same way everywhere; {@link #create(Composite)}
 * makes one in the given parent.
 */
public enum WidgetType {

	/** A flat tool bar whose items show text to the right of the image. */
	FLAT_TOOLBAR {
		@Override
		public Control create(Composite parent) {
			return new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		}
	},

	/** A small flat tool bar for the buttons of a pane's title bar. */
	TITLE_TOOLBAR {
		@Override
		public Control create(Composite parent) {
			return new ToolBar(parent, SWT.FLAT);
		}
	},

	/** A drop-down list the user can only choose from. */
	READ_ONLY_COMBO {
		@Override
		public Control create(Composite parent) {
			return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		}
	};

	/**
	 * Creates a widget of this kind in the parent.
	 */
	public abstract Control create(Composite parent);
}
