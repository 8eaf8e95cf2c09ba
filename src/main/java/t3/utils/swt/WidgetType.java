/*
 * Gives each plain widget kind one fixed set of style bits so every tab builds it alike. Each
 * constant overrides create to construct its widget in the parent and return it as a Control,
 * which callers cast as needed.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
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
			// SWT.RIGHT places item text beside the image rather than under it.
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
			// READ_ONLY blocks typing, so the text is always one of the items.
			return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		}
	},

	/** A single-line text field. */
	TEXT {
		@Override
		public Control create(Composite parent) {
			return new Text(parent, SWT.SINGLE | SWT.BORDER);
		}
	},

	/** A single-line text field that hides what is typed. */
	PASSWORD_TEXT {
		@Override
		public Control create(Composite parent) {
			return new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		}
	},

	/** A table with one selectable row at a time. */
	SINGLE_SELECT_TABLE {
		@Override
		public Control create(Composite parent) {
			// FULL_SELECTION highlights the whole row, not only its first cell.
			return new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		}
	},

	/** A table in which several rows can be selected. */
	MULTI_SELECT_TABLE {
		@Override
		public Control create(Composite parent) {
			// MULTI lets the user pick several rows with the usual modifier keys.
			return new Table(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		}
	};

	/**
	 * Creates a widget of this kind in the parent.
	 */
	public abstract Control create(Composite parent);
}
