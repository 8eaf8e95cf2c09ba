/*
 * Keeps a hint inside a Text as real content in dark grey, tracked by showingHint. The hint is
 * swapped out when the field gains focus and put back when it loses focus while empty. The
 * updating flag hides these internal swaps from change listeners, so they see only changes to the
 * user text, and getTextValue reports empty while the hint shows.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text field that shows a grey hint while it is empty and has no focus. The hint is held in the
 * field itself, so it goes away when the field gains focus and comes back when the field loses
 * focus empty. While the hint shows, {@link #getTextValue()} is empty.
 */
public class HintText extends Text {

	private final List<Runnable> changeListeners = new ArrayList<>();
	private String hint;
	private boolean showingHint;
	/**
	 * True only inside showHint and clearText, where the modify listener must not notify.
	 */
	private boolean updating;

	public HintText(Composite parent, String hint, int style) {
		super(parent, style);
		this.hint = hint == null ? "" : hint;
		addModifyListener(e -> {
			if (!updating) {
				changeListeners.forEach(Runnable::run);
			}
		});
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				if (showingHint) {
					clearText();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				if (!showingHint && getText().isEmpty()) {
					showHint();
				}
			}
		});
		// The field starts out showing the hint.
		showHint();
	}

	/**
	 * An empty checkSubclass lets this class extend Text, which SWT otherwise refuses.
	 */
	@Override
	protected void checkSubclass() {
		// subclassing Text is intended here
	}

	/**
	 * Replaces the hint; a hint on show is redrawn with the new text.
	 */
	public void setHint(String hint) {
		this.hint = hint == null ? "" : hint;
		if (showingHint) {
			showHint();
		}
	}

	public String getHint() {
		return hint;
	}

	/**
	 * The text the user entered, or empty while the hint shows.
	 */
	public Optional<String> getTextValue() {
		// When the field has focus and no typed text, this returns an Optional of "", not an empty
		// Optional.
		return showingHint ? Optional.empty() : Optional.of(getText());
	}

	/**
	 * Empties the field, hint included, and restores the normal text colour.
	 */
	public void clearText() {
		updating = true;
		try {
			showingHint = false;
			setForeground(null);
			super.setText("");
		} finally {
			updating = false;
		}
	}

	/**
	 * Sets the user text; null or empty text shows the hint unless the field has focus.
	 */
	@Override
	public void setText(String text) {
		if (text == null || text.isEmpty()) {
			if (isFocusControl()) {
				clearText();
			} else {
				showHint();
			}
			// The internal swap above sent no notification, so listeners are told here directly.
			changeListeners.forEach(Runnable::run);
			return;
		}
		showingHint = false;
		setForeground(null);
		// Non-empty text reaches listeners through the modify listener, because updating is false.
		super.setText(text);
	}

	/** The text widget itself, for direct edits such as inserting at the caret. */
	public Text getTextWidget() {
		return this;
	}

	/** The runnable runs after every change of the user text. */
	public void addChangeListener(Runnable listener) {
		changeListeners.add(listener);
	}

	private void showHint() {
		updating = true;
		try {
			showingHint = true;
			setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			super.setText(hint);
		} finally {
			updating = false;
		}
	}
}
