/*
 * A composite around one SWT check box that keeps its own TriState and redraws the box from it:
 * UNSET shows grayed and checked, ON shows checked, and OFF shows unchecked. Each click moves the
 * state one step, whatever SWT itself toggled.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.TriState;

/**
 * A check box with three states: checked (ON), unchecked (OFF) and grayed (UNSET). Clicking it
 * cycles UNSET, ON, OFF. The widget is a composite holding the check box.
 */
public class TriStateCheckbox extends Composite {

	private final Button button;
	private TriState state = TriState.UNSET;

	public TriStateCheckbox(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		button = new Button(this, SWT.CHECK);
		button.addListener(SWT.Selection, e -> {
			// The state field, not the button's own selection, decides the next state, and
			// setState then overrides SWT's toggle through show(); for example, clicking while ON
			// gives OFF.
			switch (state) {
			case UNSET:
				setState(TriState.ON);
				break;
			case ON:
				setState(TriState.OFF);
				break;
			default:
				setState(TriState.UNSET);
				break;
			}
		});
		// Draws the initial UNSET state, grayed and checked.
		show();
	}

	public Button getControl() {
		return button;
	}

	public TriState getState() {
		return state;
	}

	public void setState(TriState state) {
		// null is taken as UNSET.
		this.state = state == null ? TriState.UNSET : state;
		show();
	}

	private void show() {
		button.setGrayed(state == TriState.UNSET);
		// UNSET keeps the box selected because SWT draws the grayed look only on a selected check
		// box.
		button.setSelection(state != TriState.OFF);
	}
}
