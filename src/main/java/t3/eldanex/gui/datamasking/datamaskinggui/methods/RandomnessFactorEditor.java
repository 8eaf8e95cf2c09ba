/*
 * Edits the randomness factor, a whole percentage from 0 to 100, for the boolean-negation masking
 * method. The spinner shows the value and randomnessFactor holds it. writeTo and readFrom move
 * that field to and from the config's NegateBoolValInfo under the method key. initListeners adds
 * the METHOD_UPDATE listener, sets the description and lays the editor out again.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.task.FormRows;
import t3.utils.widgets.GridLayoutBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.InitialOperatorSelectionListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabEventType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.NegateBoolValInfo;

class RandomnessFactorEditor extends MethodEditorBase {

    public RandomnessFactorEditor(Composite parent, RunnableAction resize) {
        super(parent, resize, true);

        infoKey = InitialOperatorSelectionListener.NEGATE_BOOLEAN_VALUE;

        Function<Composite, Control> provider = composite -> {
            Composite valueComposite = new Composite(composite, SWT.NONE);
            valueComposite.setLayout(GridLayoutBuilder.create().setNumColumns(2).build());

            spinner = new Spinner(valueComposite, SWT.NONE);
            // The spinner bounds fix the range at 0 to 100 with no decimals, shown beside a %
            // label. Both the field and the spinner start at 100.
            spinner.setMinimum(0);
            spinner.setMaximum(100);
            spinner.addModifyListener(new RandomnessFactorListener(this));

            spinner.setSelection(100);

            Label label = new Label(valueComposite, SWT.NONE);
            label.setText("%");

            return valueComposite;
        };

        FormRows.addLabeledControl(this, "Randomness factor:", provider);
    }

    @Override
    protected void writeTo(MaskingConfig config) {
        // Only the randomnessFactor field is stored here; the spinner's selection is not read, so
        // the field must already hold the value to save.
        super.writeTo(config);
        ((NegateBoolValInfo) config.getInfos().get(infoKey)).setRandomnessFactor(randomnessFactor);
    }

    @Override
    protected void readFrom(MaskingConfig config) {
        super.readFrom(config);
        // The field is set before the spinner so both hold the loaded value: a stored 40 shows as
        // 40 % and is written back as 40.
        randomnessFactor = ((NegateBoolValInfo) config.getInfos().get(infoKey)).getRandomnessFactor();
        spinner.setSelection(randomnessFactor);
    }

    @Override
    protected void initListeners() {
        spinner.addModifyListener(modifyEvent ->
                controller.fire(MaskingTabEventType.METHOD_UPDATE, null));
        description.setText("This method randomly negates boolean values. "
                + "Each individual field has a chance of being negated based on the "
                + "specified randomness factor.");
        // layout runs after the description text changes so the composite recomputes sizes for the
        // new text.
        layout();
    }

    Spinner spinner;
    int randomnessFactor = 100;
}
