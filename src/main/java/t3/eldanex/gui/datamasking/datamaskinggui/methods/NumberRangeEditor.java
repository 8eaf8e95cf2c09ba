/*
 * Edits the number substitution: a lower value and an optional upper value. writeTo stores the
 * upper value as null when the To field holds no number, which the description ties to every
 * number becoming the first value. readFrom shows a null upper value as an empty field.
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
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.NumericSubstitutionInfo;

/** Editor of the range numbers are replaced from; without an upper end, of the fixed number. */
class NumberRangeEditor extends MethodEditorBase {

	Text fromField;

	Text toField;

	NumberRangeEditor(Composite parent, RunnableAction resize) {
		super(parent, resize, true);
		infoKey = InitialOperatorSelectionListener.SUBSTITUTE_NUMBER;
		FormRows.addLabeledControl(this, "From:", composite -> fromField = new Text(composite, SWT.BORDER));
		FormRows.addLabeledControl(this, "To:", composite -> toField = new Text(composite, SWT.BORDER));
		// From starts at DEFAULT_DOUBLE; To starts empty and shows only the hint text.
		fromField.setText(Double.toString(MaskingDefaults.DEFAULT_DOUBLE));
		toField.setMessage("empty: always the number above");
	}

	@Override
	protected void writeTo(MaskingConfig config) {
		super.writeTo(config);
		NumericSubstitutionInfo info = (NumericSubstitutionInfo) config.getInfos().get(infoKey);
		// Text that is not a number gives DEFAULT_DOUBLE.
		info.setSubstitutionValue(DoubleEditor.parse(fromField.getText(), MaskingDefaults.DEFAULT_DOUBLE));
		// NaN is the fallback so that an empty or non-numeric To field can be detected: "" or
		// "abc" store null, while "10" stores 10.0. Typing "NaN" itself also stores null.
		double to = DoubleEditor.parse(toField.getText(), Double.NaN);
		info.setUpperValue(Double.isNaN(to) ? null : to);
	}

	@Override
	protected void readFrom(MaskingConfig config) {
		super.readFrom(config);
		NumericSubstitutionInfo info = (NumericSubstitutionInfo) config.getInfos().get(infoKey);
		fromField.setText(Double.toString(info.getSubstitutionValue()));
		toField.setText(info.getUpperValue() == null ? "" : Double.toString(info.getUpperValue()));
	}

	@Override
	protected void initListeners() {
		fromField.addModifyListener(e -> controller.fire(MaskingTabEventType.METHOD_UPDATE, null));
		toField.addModifyListener(e -> controller.fire(MaskingTabEventType.METHOD_UPDATE, null));
		description.setText("This method replaces each number with a random number from the range. "
				+ "Whole numbers get whole numbers; without an upper end every number becomes the first.");
	}
}
