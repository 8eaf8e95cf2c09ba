/*
 * Adds nothing to SashForm but a constructor and an empty subclass check, so it can be created and
 * extended like any SWT composite.
 */
package t3.utils.swt;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * A sash form whose children share the space by weights ({@link #setWeights(int[])}), and where
 * one child can be shown alone ({@link #setMaximizedControl}). Tabs use it to split an editing
 * area from an output or preview pane.
 */
public class WeightedSashForm extends SashForm {

	public WeightedSashForm(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
		// Subclassing is intended here.
	}
}
