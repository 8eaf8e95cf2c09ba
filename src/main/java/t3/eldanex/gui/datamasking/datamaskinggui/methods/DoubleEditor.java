/*
 * Edits the amount used by the add or subtract numeric technique, depending on the key given. The
 * field starts at MaskingDefaults.DEFAULT_DOUBLE and each edit fires METHOD_UPDATE. writeTo parses
 * the text and falls back to the default when the text is not a number.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.task.FormRows;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.AddNumericValueInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.InitialOperatorSelectionListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubtractNumericValueInfo;

/** Editor of the amount added to or subtracted from numbers. */
class DoubleEditor extends MethodEditorBase {

	Text valueField;

	DoubleEditor(Composite parent, RunnableAction resize, InitialOperatorSelectionListener key) {
		super(parent, resize, true);
		infoKey = key;
		FormRows.addLabeledControl(this, key == InitialOperatorSelectionListener.ADD_NUMERIC_VALUE ? "Value to add:" : "Value to subtract:",
				composite -> {
					valueField = new Text(composite, SWT.BORDER);
					valueField.addFocusListener(new DefaultDoubleFocusListener(this));
					valueField.setText(Double.toString(MaskingDefaults.DEFAULT_DOUBLE));
					return valueField;
				});
	}

	@Override
	protected void writeTo(MaskingConfig config) {
		super.writeTo(config);
		Object info = config.getInfos().get(infoKey);
		// Text that cannot be parsed writes the default instead of failing; for example, "abc"
		// becomes DEFAULT_DOUBLE.
		double value = parse(valueField.getText(), MaskingDefaults.DEFAULT_DOUBLE);
		// The setter is chosen by the entry's type: anything that is not an AddNumericValueInfo is
		// treated as a SubtractNumericValueInfo.
		if (info instanceof AddNumericValueInfo) {
			((AddNumericValueInfo) info).setValue(value);
		} else {
			((SubtractNumericValueInfo) info).setValue(value);
		}
	}

	@Override
	protected void readFrom(MaskingConfig config) {
		super.readFrom(config);
		Object info = config.getInfos().get(infoKey);
		valueField.setText(Double.toString(info instanceof AddNumericValueInfo ? ((AddNumericValueInfo) info).getValue()
				: ((SubtractNumericValueInfo) info).getValue()));
	}

	@Override
	protected void initListeners() {
		// Every keystroke fires METHOD_UPDATE, so the panel rewrites the rule while the user
		// types, not only when focus is lost.
		valueField.addModifyListener(e -> controller.fire(MaskingTabEventType.METHOD_UPDATE, null));
		description.setText(infoKey == InitialOperatorSelectionListener.ADD_NUMERIC_VALUE
				? "This method adds the value to each number." : "This method subtracts the value from each number.");
	}

	/** The number typed, or the fallback when the text is not a number. */
	static double parse(String text, double fallback) {
		// The text is trimmed first, so " 2.5 " gives 2.5. Double.parseDouble also accepts forms
		// such as "1e3" (1000.0) and "NaN". ExampleEditor and NumberRangeEditor use this method
		// too.
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
