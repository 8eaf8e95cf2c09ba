/*
 * Composite holding one bordered single-line Text in a FillLayout, so the field fills the whole
 * composite. Null text becomes an empty string both in the constructor and in setText. Focus
 * requests are passed on to the inner Text.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A single-line text field wrapped in a composite, so it can be laid out like any other control.
 */
public class TextField extends Composite {

	private final Text text;

	/**
	 * @param initialText the text shown at first; null counts as ""
	 */
	public TextField(Composite parent, String initialText) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		text = new Text(this, SWT.SINGLE | SWT.BORDER);
		text.setText(initialText == null ? "" : initialText);
	}

	public Text getTextControl() {
		return text;
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String value) {
		text.setText(value == null ? "" : value);
	}

	@Override
	public boolean setFocus() {
		return text.setFocus();
	}
}
