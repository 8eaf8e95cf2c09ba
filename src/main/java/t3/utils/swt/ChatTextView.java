/*
 * A StyledText set up as a read-only, caret-less label in its parent's colour. A setter copies a
 * JFace StyledString's text and style ranges in one step.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only label for styled text: shows a {@link StyledString} with its styles, has no caret and
 * takes the background of its parent. The text can be selected and copied.
 */
public class ChatTextView extends StyledText {

	public ChatTextView(Composite parent, int style) {
		// The READ_ONLY style and setEditable(false) both keep the user from typing.
		super(parent, style | SWT.READ_ONLY);
		setEditable(false);
		// A null caret hides the insertion cursor, while text can still be selected.
		setCaret(null);
		setBackground(parent.getBackground());
	}

	/** Makes the text not editable and hides the caret; the constructor already does this. */
	public void setReadOnly() {
		setEditable(false);
		setCaret(null);
	}

	/** Wraps long lines at the widget's width. */
	public void setWordWrap() {
		setWordWrap(true);
	}

	/**
	 * Shows the string with the styles it carries; null shows nothing.
	 */
	public void setStyledText(StyledString styledString) {
		if (styledString == null) {
			setText("");
			return;
		}
		setText(styledString.getString());
		// The ranges must be set after setText, because setting the text drops earlier styles and
		// the ranges index into the new text.
		setStyleRanges(styledString.getStyleRanges());
	}
}
