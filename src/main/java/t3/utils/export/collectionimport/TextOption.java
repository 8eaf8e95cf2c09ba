/*
 * An OptionControl that adds a text field under its check box and keeps the typed value in a field
 * of its own, so the value exists before the control is created and after it is disposed. Modify
 * listeners are stored and attached to the text field whenever it exists. getOption emits the
 * trimmed value under the flag, while getError runs the current validator on the untrimmed value.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.Option;
import t3.utils.gui.OptionControl;

/**
 * A restore option with a value typed by the user (e.g. --oplogLimit &lt;timestamp&gt;): a check box
 * with a text field under it, checked by a validator that returns "" or an error message.
 */
class TextOption extends OptionControl {

	protected final AbstractBsonImportPage page;

	/**
	 * The default validator accepts every value.
	 */
	private Function<String, String> validator = text -> "";

	/**
	 * Kept so that listeners registered before createControl are attached once the text field is
	 * made.
	 */
	private final List<ModifyListener> modifyListeners = new ArrayList<>();

	/**
	 * Never null: setValue maps null to "", and the text listener copies the field's text into it.
	 */
	private String value = "";

	private Text text;

	TextOption(AbstractBsonImportPage page, String flag, String label, String description, boolean selected) {
		super(flag, label, description, selected);
		this.page = page;
	}

	public void setValidator(Function<String, String> validator) {
		this.validator = validator;
	}

	public void addModifyListener(ModifyListener listener) {
		modifyListeners.add(listener);
		// When the field already exists the listener is attached at once, and it is stored as
		// well.
		if (text != null) {
			text.addModifyListener(listener);
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
		// A disposed text field is skipped, while the value itself is still updated.
		if (text != null && !text.isDisposed()) {
			text.setText(this.value);
		}
	}

	/** What the validator says about the value: "" when it is valid. */
	public String getError() {
		// The raw value is validated while getOption trims it, so the validator sees any
		// surrounding spaces.
		return validator.apply(value);
	}

	@Override
	public Option getOption() {
		// A value " 12 " under flag f becomes Option(f, "12").
		return new Option(flag, value.trim());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (text != null && !text.isDisposed()) {
			text.setEnabled(enabled);
		}
	}

	@Override
	public void createControl(Composite parent, boolean indent) {
		super.createControl(parent, indent);
		text = new Text(parent, SWT.BORDER);
		text.setText(value);
		text.setMessage("<seconds>[:<ordinal>]");
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalIndent = 16;
		text.setLayoutData(data);
		// The field starts with the check box's enabled state, so creating it after
		// setEnabled(false) keeps the two in step.
		text.setEnabled(button.getEnabled());
		// Added before the stored listeners, and SWT calls listeners in the order they were added,
		// so those listeners see value already updated.
		text.addModifyListener(e -> value = text.getText());
		modifyListeners.forEach(text::addModifyListener);
	}
}
