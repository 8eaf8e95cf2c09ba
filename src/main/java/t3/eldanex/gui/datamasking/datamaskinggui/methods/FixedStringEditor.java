/*
 * Edits the fixed replacement string for the whole-string masking method. A bordered text row
 * starts at the default fixed string; writeTo stores its text into the SubstitutionStringInfo
 * under the method's key, and readFrom loads it back. initListeners turns every edit into a
 * METHOD_UPDATE event and sets the description, and an empty text stays a valid empty replacement.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.task.FormRows;
import app.utils.FeatureFlags2;
import t3.utils.swt.GridDataBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.InitialOperatorSelectionListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionStringInfo;

class FixedStringEditor extends MethodEditorBase {

    public FixedStringEditor(Composite parent, RunnableAction resize) {
        super(parent, resize, false);
        infoKey = InitialOperatorSelectionListener.MASK_ENTIRE_STRING_BY_FIXED_VALUE;
        // The provider is the only place valueText is assigned, so readFrom, writeTo and
        // initListeners need FormRows.addLabeledControl to have invoked it during construction.
        Function<Composite, Control> provider = composite -> {
            valueText = new Text(composite, SWT.BORDER);
            valueText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            valueText.addFocusListener(new FixedStringFocusListener(this));
            valueText.setText(MaskingDefaults.DEFAULT_FIXED_STRING);
            return valueText;
        };
        FormRows.addLabeledControl(this, "New fixed string:", provider);
    }

    @Override
    protected void writeTo(MaskingConfig config) {
        // The key looked up below is the same constant stored in infoKey, and the cast needs the
        // config to map it to a SubstitutionStringInfo.
        super.writeTo(config);
        ((SubstitutionStringInfo) config.getInfos().get(
                InitialOperatorSelectionListener.MASK_ENTIRE_STRING_BY_FIXED_VALUE)).setSubstitutionStringValue(getSubstitutionStringValue());
    }

    @Override
    protected void readFrom(MaskingConfig config) {
        super.readFrom(config);
        SubstitutionStringInfo info = (SubstitutionStringInfo) config.getInfos().get(infoKey);
        // SWT's Text.setText rejects null, so the stored value must be non-null. Setting the text
        // also fires modify listeners, so once initListeners has run, a load also sends
        // METHOD_UPDATE.
        valueText.setText(info.getSubstitutionStringValue());
    }

    @Override
    protected void initListeners() {
        valueText.addModifyListener(modifyEvent ->
                controller.fire(MaskingTabEventType.METHOD_UPDATE, null));
        description.setText("This method replaces the field value with a fixed string. "
                + "If left empty, " + FeatureFlags2.productName() + " will replace the value with an empty string.");
    }

    public String getSubstitutionStringValue() {
        return valueText.getText();
    }

    Text valueText;
}
