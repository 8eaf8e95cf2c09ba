/*
 * Base SWT composite for the panels of a script tab; it keeps the RenameController it is given at
 * construction in a protected field for its subclasses.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel of a script tab with the tab's controller, whose Run Statement button runs the statement
 * at the caret of the tab's active editor.
 */
abstract class ActionPanel extends Composite {

	protected final RenameController controller;

	ActionPanel(Composite parent, int style, RenameController controller) {
		super(parent, style);
		this.controller = controller;
	}
}
