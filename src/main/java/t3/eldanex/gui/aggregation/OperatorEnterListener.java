/*
 * Moves focus from the operator box to the stage body through focusEditor when Enter or keypad
 * Enter is pressed; other keys are left alone.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enter in the operator box ends the choice of operator and moves on to the stage body.
 */
class OperatorEnterListener extends KeyAdapter {
	final PipelinePreview preview;

	OperatorEnterListener(PipelinePreview preview) {
		this.preview = preview;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			preview.focusEditor();
		}
	}
}
