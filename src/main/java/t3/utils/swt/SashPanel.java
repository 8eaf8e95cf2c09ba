/*
 * A SashForm under a program-level type; the constructor passes everything straight to SashForm.
 */
package t3.utils.swt;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * A split pane between two or more child controls, with a configurable sash width.
 */
public class SashPanel extends SashForm {

	public SashPanel(Composite parent, int style) {
		super(parent, style);
	}
}
