package t3.utils.docsview.editor.widget;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostCommitListener extends FocusAdapter {
	final TextFieldEditor editor;
	
	FocusLostCommitListener(TextFieldEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Without auto commit, uncommitted typing is discarded by restoring the last value; with
		// it, the text is kept.
		if (!editor.autoCommit) {
			// This overwrites what was typed in the input field.
			editor.setValue(editor.lastValue);
		}
	}

	
}
