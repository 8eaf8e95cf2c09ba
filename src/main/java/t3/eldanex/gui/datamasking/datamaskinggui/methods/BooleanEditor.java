/*
 * Edits the boolean substitution setting with a read-only false/true list and has no example row.
 * Its value is read from and written to the SUBSTITUTE_BOOLEAN entry of a MaskingConfig.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.task.FormRows;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.BooleanSubstitutionInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.InitialOperatorSelectionListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;

/** Editor of the value booleans are replaced with. */
class BooleanEditor extends MethodEditorBase {

	Combo valueCombo;

	BooleanEditor(Composite parent, RunnableAction resize) {
		// false: this technique gets no example check box or example label.
		super(parent, resize, false);
		infoKey = InitialOperatorSelectionListener.SUBSTITUTE_BOOLEAN;
		FormRows.addLabeledControl(this, "New value:", composite -> {
			valueCombo = new Combo(composite, SWT.READ_ONLY);
			// Index 0 is false and index 1 is true; writeTo and readFrom both depend on this
			// order.
			valueCombo.setItems("false", "true");
			valueCombo.select(0);
			return valueCombo;
		});
	}

	@Override
	protected void writeTo(MaskingConfig config) {
		super.writeTo(config);
		((BooleanSubstitutionInfo) config.getInfos().get(infoKey)).setSubstitutionValue(valueCombo.getSelectionIndex() == 1);
	}

	@Override
	protected void readFrom(MaskingConfig config) {
		super.readFrom(config);
		// true selects index 1 and false selects index 0, matching the order of the items.
		valueCombo.select(((BooleanSubstitutionInfo) config.getInfos().get(infoKey)).getSubstitutionValue() ? 1 : 0);
	}

	@Override
	protected void initListeners() {
		valueCombo.addSelectionListener(new ButtonActionListener(this));
		description.setText("This method replaces each boolean with the value given.");
	}
}
