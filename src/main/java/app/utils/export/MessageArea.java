/*
 * A two-column composite, icon then wrapping text. setMessage and clear both lay out the parent
 * again so the line's height follows the text, and the last message is kept for hasMessage.
 */
package app.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A line under a wizard page's content that shows one message with a warning icon, or nothing.
 */
public class MessageArea extends Composite {

	private final Label iconLabel;
	private final Label messageLabel;
	private String message;

	public MessageArea(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		setLayout(layout);
		// Fills the width but sits at the bottom of its cell and does not grab vertical space.
		setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		messageLabel = new Label(this, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/** Shows the message in place of any shown before. */
	public void setMessage(String message) {
		this.message = message;
		// The warning icon is set even for null or empty text, and hasMessage still reports false
		// then.
		iconLabel.setImage(getDisplay().getSystemImage(SWT.ICON_WARNING));
		messageLabel.setText(message == null ? "" : message);
		// Lays out the parent again because a new text can change the wrapped height.
		getParent().layout(true, true);
	}

	/** Shows no message. */
	public void clear() {
		message = null;
		iconLabel.setImage(null);
		messageLabel.setText("");
		getParent().layout(true, true);
	}

	public boolean hasMessage() {
		return message != null && !message.isEmpty();
	}
}
