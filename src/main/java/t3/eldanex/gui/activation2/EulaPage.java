package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.eula.EulaText;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class EulaPage extends WizardPageBase {
    /**
     * Read by canFlipToNextPage and canFinish, so neither may be called before buildContent has
     * assigned this field.
     */
    Button agreeButton;

    public EulaPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite content) {
        Composite bodyArea = new Composite(content, SWT.NONE);
        bodyArea.setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(30, 20, 30, 0)
                .create());
        bodyArea.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        Label title = new Label(bodyArea, SWT.NONE);
        title.setText("End user license agreement");
        title.setFont(getTitleFont());
        EulaText.getInstance().addTo(bodyArea);

        // The separator and the radio buttons are added to content, not bodyArea. They therefore
        // sit outside the body's margins and use the button area's own margins of 30, 30, 10 and
        // 20.
        SwtUtils.addSeparator(content);

        Composite buttonArea = new Composite(content, SWT.NONE);
        buttonArea.setLayout(GridLayoutBuilder.fillDefaults()
                .numColumns(2)
                .extendedMargins(30, 30, 10, 20)
                .create());
        buttonArea.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.LEFT, SWT.FILL)
                .grab(true, false)
                .create());

        agreeButton = new Button(buttonArea, SWT.RADIO);
        agreeButton.setText("I agree \t");
        Button disagreeButton = new Button(buttonArea, SWT.RADIO);
        disagreeButton.setText("I don't agree");
        disagreeButton.setSelection(true);

        buttonArea.forceFocus();

        // SWT sends selection events to a radio button both when it gains and when it loses
        // selection. Listening on the agree button alone therefore covers both choices.
        agreeButton.addSelectionListener(new PageCompleteListener(this));

        // Applied last so the background reaches every widget created above, including the radio
        // buttons on Windows.
        applyTheme(content);
    }

    @Nonnull
    @Override
    public WizardPageId getStep() {
        return WizardPageId.Eula;
    }

    @Override
    public boolean canFlipToNextPage() {
        return agreeButton.getSelection();
    }

    public boolean canFinish() {
        return agreeButton.getSelection();
    }
}
