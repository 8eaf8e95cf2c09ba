/*
 * Abstract base for the activation wizard's pages. createLayout builds a two-column frame: a left
 * step bar with one row per distinct step among the wizard's pages, the current one shown bold
 * with the selected bullet, and a right content area passed to the subclass's buildContent.
 * Subclasses supply buildContent and getStep. getStep is called while the step bar is built,
 * before buildContent runs, so it must not depend on widgets. Helpers cover the themed background,
 * the title font and icon links bound to Runnables. The wizard is always cast to ActivationWizard,
 * so pages must be added to one.
 */
package t3.eldanex.gui.activation2;

import java.util.LinkedHashSet;

import javax.annotation.Nonnull;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;

import t3.common.license.LicenseReader;
import t3.eldanex.gui.activation.ActivationWizard;
import app.utils.Platform2;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.GridLayouts;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.gui.wizard.TableView;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public abstract class WizardPageBase extends TableView {
    protected final LicenseReader model = new LicenseReader();

    public WizardPageBase(String pageName) {
        super(pageName);
    }

    /**
     * Called once, as the last step of createLayout, with the bordered content composite as the
     * parent. Being package-private, it can only be implemented by subclasses in this package.
     */
    abstract void buildContent(Composite contentArea);

    @Nonnull
    public abstract WizardPageId getStep();

    @Override
    protected GridLayoutBuilder createLayoutBuilder() {
        return GridLayoutBuilder.withDefaultSpacing();
    }

    @Override
    protected void createLayout(Composite composite) {
        // Zero spacing lets the step bar and the content area meet directly, with their painted
        // borders forming the divider.
        composite.setLayout(GridLayoutBuilder.fillDefaults()
                .spacing(0, 0)
                .numColumns(2)
                .create());
        composite.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        // Create the left step bar
        Composite stepBarArea = new Composite(composite, SWT.NONE);
        stepBarArea.setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(20, 20, 35, 0)
                .create());
        stepBarArea.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(false, true)
                .create());
        // Paints a border using the themed "smooth-border" color, falling back to system gray,
        // with only the first of drawBorder's four side flags set.
        stepBarArea.addPaintListener(e -> {
            Color color = Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
            SwtUtils.drawBorder(e.gc, stepBarArea, color, true, false, false, false);
        });

        Image bullet = IconFactory.getImage(IconName.PostInstallBullet);
        Image selectedBullet = IconFactory.getImage(IconName.PostInstallBulletSelected);

        Color stepBarColor = ColorFactory.fromRgb(229, 230, 229);
        // The LinkedHashSet removes duplicate steps while keeping page order. If two pages' names
        // map to the same WizardPageId, only the first of them creates a row.
        LinkedHashSet<WizardPageId> addedSteps = new LinkedHashSet<>();
        IWizardPage[] pages = getRegistrationWizard().getPages();
        // One row per distinct step; the current step is shown bold with the selected bullet
        for (IWizardPage page : pages) {
            // Pages whose names do not map to a step give null and get no row in the bar.
            WizardPageId step = WizardPageId.fromString(page.getName());
            if (step != null && !addedSteps.contains(step)) {
                addedSteps.add(step);

                Composite row = new Composite(stepBarArea, SWT.NONE);
                row.setLayout(GridLayoutBuilder.fillDefaults()
                        .extendedMargins(0, 0, 0, 10)
                        .numColumns(2)
                        .create());
                row.setLayoutData(GridDataBuilder.fillDefaults()
                        .grab(true, false)
                        .create());

                Label iconLabel = new Label(row, SWT.NONE);
                iconLabel.setLayoutData(GridDataBuilder.fillDefaults()
                        .align(SWT.FILL, SWT.TOP)
                        .create());

                Label labelLabel = new Label(row, SWT.NONE);
                labelLabel.setLayoutData(GridDataBuilder.fillDefaults()
                        .grab(true, false)
                        .align(SWT.FILL, SWT.TOP)
                        .create());
                // The text comes from the step id, not from the page, so pages that share a step
                // share one label.
                labelLabel.setText(step.getText());

                iconLabel.setBackground(stepBarColor);
                labelLabel.setBackground(stepBarColor);
                row.setBackground(stepBarColor);

                // Each page rebuilds the whole bar, so only the page's own step row gets the bold
                // font and the selected bullet.
                if (step == getStep()) {
                    iconLabel.setImage(selectedBullet);

                    FontRegistry fontRegistry = JFaceResources.getFontRegistry();
                    // The bold font comes from JFace's shared font registry, which manages its
                    // lifetime, so it is not disposed here.
                    Font boldFont = fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
                    labelLabel.setFont(boldFont);
                } else {
                    iconLabel.setImage(bullet);
                }
            }
        }
        // The label, row and bar backgrounds all use one fixed RGB value of (229, 230, 229), so
        // the bar looks like a single block.
        stepBarArea.setBackground(stepBarColor);

        // Create the content area
        Composite content = new Composite(composite, SWT.NONE);
        content.setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(1, 0, 1, 1)
                .create());
        content.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());
        content.addPaintListener(e -> {
            Color color = Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
            // Uses the same border color as the step bar, with the first and third side flags set.
            SwtUtils.drawBorder(e.gc, content, color, true, false, true, false);
        });

        buildContent(content);
    }

    /**
     * Applies the registration content background to the composite and its children.
     */
    protected void applyTheme(Composite content) {
        // Walks the tree recursively. A Table is a Composite but is left completely alone: it is
        // neither recursed into nor recolored. Link and Label children take the background.
        // Buttons take it only on Windows. Any other control keeps its own background.
        Color background = Theme.getColor("registration-content-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        content.setBackground(background);

        for (Control control : content.getChildren()) {
            if (control instanceof Composite && !(control instanceof Table)) {
                applyTheme((Composite) control);
            } else if (control instanceof Link || control instanceof Label) {
                control.setBackground(background);
            } else if (control instanceof Button) {
                if (Platform2.isWindows()) {
                    control.setBackground(background);
                }
            }
        }
    }

    public StyledText createText(Composite parent, String text) {
        // A read-only multi-line StyledText. The caller is responsible for its layout data.
        StyledText textArea = new StyledText(parent, SWT.MULTI);
        textArea.setEditable(false);
        textArea.setText(text);
        return textArea;
    }

    protected Font getTitleFont() {
        return FontFactory.getFont(FontNames.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay());
    }

    protected Link addLink(Composite buttonArea, IconName iconName, String linkText, Runnable action) {
        // Despite its name, isRunnableEmpty is true when an icon is given. It selects a two-column
        // row (icon, then link) or a one-column row (link only).
        var isRunnableEmpty = iconName != null;

        Composite row = new Composite(buttonArea, SWT.NONE);
        row.setLayout(GridLayouts.columns(isRunnableEmpty ? 2 : 1));

        if (isRunnableEmpty) {
            Label iconLabel = new Label(row, SWT.NONE);
            Image iconImage = IconFactory.getImage(iconName);
            iconLabel.setImage(iconImage);
        }

        Link link = new Link(row, SWT.NONE);
        // The whole text is wrapped in a single anchor, so every part of it is clickable. linkText
        // should therefore carry no markup of its own.
        link.setText("<a>" + linkText + "</a>");

        // A click runs the supplied action through RunnableSelectionListener, which is built with
        // this page and the action.
        link.addSelectionListener(new RunnableSelectionListener(this, action));

        if (Platform2.isMac() && !ThemeState.INSTANCE.isActive()) {
            link.setBackground(link.getBackground());
        }
        return link;
    }

    public ActivationWizard getRegistrationWizard() {
        // Throws ClassCastException if the page belongs to a wizard that is not an
        // ActivationWizard.
        return (ActivationWizard) super.getWizard();
    }

    @Override
    public IWizard getWizard() {
        // Routing getWizard through the cast means every caller gets the same type check that
        // getRegistrationWizard applies.
        return getRegistrationWizard();
    }
}
