/*
 * Wraps a StyledText so callers can set and read the query text without touching a disposed
 * widget.
 */
package app.utils;

import java.util.function.UnaryOperator;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyListener;

/**
 * The query box of a collection tab: its text, set and read as the query runs it.
 */
public class SaveStageListener {

	private final StyledText text;

	public SaveStageListener(StyledText text) {
		this.text = text;
	}

	/** Sets the text; null empties the box. */
	public void setText(String value) {
		// Setting text on a disposed SWT widget throws, so the call is skipped once the box is
		// gone.
		if (!text.isDisposed()) {
			text.setText(value == null ? "" : value);
		}
	}

	public void addModifyListener(ModifyListener listener) {
		text.addModifyListener(listener);
	}

	/** The text after the transformation; "" while the box is gone. */
	public String getTransformedText(UnaryOperator<String> transformation) {
		// Passing StringHelper::sanitize, for example, reads the text with curly quotes made
		// plain; the transformation is not run while the box is disposed.
		return text.isDisposed() ? "" : transformation.apply(text.getText());
	}
}
