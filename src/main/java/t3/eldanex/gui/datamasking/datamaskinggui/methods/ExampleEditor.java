/*
 * Edits the show-first or show-last characters technique, depending on the key given: how many
 * characters stay visible, and the single mask character. writeTo cleans up both values before
 * storing them in the matching config entry, and readFrom fills the fields from that entry.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.task.FormRows;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.InitialOperatorSelectionListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowFirstCharsInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowLastCharsInfo;

/** Editor of how many first or last characters of a string stay shown, and the mask character. */
class ExampleEditor extends MethodEditorBase {

	Text valueField;

	Text maskField;

	ExampleEditor(Composite parent, RunnableAction resize, InitialOperatorSelectionListener key) {
		super(parent, resize, true);
		infoKey = key;
		FormRows.addLabeledControl(this, "Characters shown:", composite -> {
			valueField = new Text(composite, SWT.BORDER);
			valueField.addFocusListener(new DefaultIntegerFocusListener(this));
			valueField.addSelectionListener(new ExampleUpdateListener(this));
			return valueField;
		});
		FormRows.addLabeledControl(this, "Mask character:", composite -> maskField = new Text(composite, SWT.BORDER));
		// Set only after both rows exist; the defaults are DEFAULT_INTEGER characters and '*'.
		valueField.setText(Integer.toString(MaskingDefaults.DEFAULT_INTEGER));
		// Limits the field to one character, so the mask is either a single character or empty.
		maskField.setTextLimit(1);
		maskField.setText("*");
	}

	private boolean first() {
		return infoKey == InitialOperatorSelectionListener.SHOW_FIRST_CHARACTERS;
	}

	@Override
	protected void writeTo(MaskingConfig config) {
		super.writeTo(config);
		// The count is parsed as a double, truncated, then kept at zero or above: "3.7" gives 3,
		// "-2" gives 0, and text that is not a number gives DEFAULT_INTEGER.
		int count = Math.max(0, (int) DoubleEditor.parse(valueField.getText(), MaskingDefaults.DEFAULT_INTEGER));
		// An emptied mask field is stored as "*" rather than as an empty string.
		String mask = maskField.getText().isEmpty() ? "*" : maskField.getText();
		if (first()) {
			((ShowFirstCharsInfo) config.getInfos().get(infoKey)).setCharCount(count);
			((ShowFirstCharsInfo) config.getInfos().get(infoKey)).setMaskCharacter(mask);
		} else {
			((ShowLastCharsInfo) config.getInfos().get(infoKey)).setCharCount(count);
			((ShowLastCharsInfo) config.getInfos().get(infoKey)).setMaskCharacter(mask);
		}
	}

	@Override
	protected void readFrom(MaskingConfig config) {
		super.readFrom(config);
		Object info = config.getInfos().get(infoKey);
		valueField.setText(Integer.toString(first() ? ((ShowFirstCharsInfo) info).getCharCount() : ((ShowLastCharsInfo) info).getCharCount()));
		maskField.setText(first() ? ((ShowFirstCharsInfo) info).getMaskCharacter() : ((ShowLastCharsInfo) info).getMaskCharacter());
	}

	@Override
	protected void initListeners() {
		valueField.addModifyListener(e -> controller.fire(MaskingTabEventType.METHOD_UPDATE, null));
		maskField.addModifyListener(e -> controller.fire(MaskingTabEventType.METHOD_UPDATE, null));
		description.setText("This method keeps the " + (first() ? "first" : "last")
				+ " characters of each string and replaces the others with the mask character.");
	}
}
