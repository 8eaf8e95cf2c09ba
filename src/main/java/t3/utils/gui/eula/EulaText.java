/*
 * Creates, on each call to addTo, a new read-only, word-wrapped text widget filled with the
 * agreement text from EulaStore and laid out to take all free space in its parent's grid; the
 * shared instance itself holds no state.
 */
package t3.utils.gui.eula;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.GridDataBuilder;

/**
 * Shows the bundled licence agreement as read-only, scrollable, word-wrapped text.
 */
public final class EulaText {

	private static final EulaText INSTANCE = new EulaText();

	private EulaText() {
	}

	public static EulaText getInstance() {
		return INSTANCE;
	}

	/** Adds the agreement text to the parent, which must use a grid layout; it fills the free space. */
	public StyledText addTo(Composite parent) {
		StyledText text = new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		text.setEditable(false);
		text.setWordWrap(true);
		text.setText(EulaStore.getInstance().getText());
		text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		return text;
	}
}
