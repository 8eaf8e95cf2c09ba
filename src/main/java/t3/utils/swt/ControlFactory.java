/*
 * Enumerates standard control kinds, each building its widget inside a given parent.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

/** Creates the program's standard controls. */
public enum ControlFactory {
	/** A bordered tree with full-row, multiple selection. */
	TREE;

	public Control create(Composite parent) {
		// Scrolls both ways and lets whole rows be selected, several at once.
		return new Tree(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
	}
}
