/*
 * Final wizard page that thanks the user after activation and warns that the machine limit has
 * been reached. buildContent lays out an icon with a title and trial note, a separator, and a
 * support mail link. refresh rewrites the title, trial note and link from the current active and
 * trial licences, then lays out the page again. As a finish step it offers no previous or next
 * page.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.License;
import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class ActivationSuccessPage extends WizardPageBase {

    /**
     * Kept as a field so refresh can re-layout the whole widget tree after its texts change.
     */
    private Composite rootComposite;
    private Label thankYouLabel;
    private Label trialInfoLabel;
    private Link contactLink;

    public ActivationSuccessPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.create().margins(30, 30, 30, 0).spacing(0, 15).build());
        rootComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite imageAndTextGroup = new Composite(rootComposite, SWT.NONE);
        imageAndTextGroup.setLayout(GridLayoutBuilder.create().columns(2).build());
        imageAndTextGroup.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());

        Composite imageGroup = new Composite(imageAndTextGroup, SWT.NONE);
        imageGroup.setLayout(GridLayoutBuilder.create().build());
        imageGroup.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.TOP).build());
        Label imageLabel = new Label(imageGroup, SWT.NONE);
        // The image sits in its own composite, centred at the top, so it stays beside the first
        // line of text however tall the text group grows.
        imageLabel.setImage(IconFactory.getImage(IconName.RegistrationSuccessWithWarning));

        Composite textInfoGroup = new Composite(imageAndTextGroup, SWT.NONE);
        textInfoGroup.setLayout(GridLayoutBuilder.create().build());
        textInfoGroup.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        thankYouLabel = (Label) SwtUtils.createTextControl(textInfoGroup, false);
        thankYouLabel.setText("Thank you for activating " + FeatureFlags2.getProductName());
        thankYouLabel.setFont(getTitleFont());
        trialInfoLabel = (Label) SwtUtils.createTextControl(textInfoGroup, false);
        trialInfoLabel.setText("Your 14-day full product trial is now active. " +
                "Switch to Free at any time by disabling your trial in the profile area of the Preferences.");

        SwtUtils.createSeparator(rootComposite);

        Composite remotesInfoGroup = new Composite(rootComposite, SWT.NONE);
        remotesInfoGroup.setLayout(GridLayoutBuilder.create().build());
        remotesInfoGroup.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // Passing true gives a Link here, so the anchor tag in the text becomes clickable once
        // makeLinkClickable is applied.
        contactLink = (Link) SwtUtils.createTextControl(remotesInfoGroup, true);
        contactLink.setText("You have activated your last " + FeatureFlags2.getProductName() + " instance. Please note that " +
                "logging into a further VM or machine will mean you are limited to using the Free " +
                "edition only. Please <a href=\"mailto:" + ExternalLinks.supportEmail + "\">contact " +
                "us</a> if you have any questions.");
        SwtUtils.makeLinkClickable(contactLink);
    }

    @Override
    public void refresh() {
        License license = FeatureFlags2.getActiveLicense();
        // Only a non-trial active licence appends its type's display string to the title; a trial
        // adds an empty suffix.
        thankYouLabel.setText("Thank you for activating " + FeatureFlags2.getProductName() + " " +
                (license.isTrial() ? "" : license.getType().displayString()));

        // The decision reads the trial licence, not the active one. When it is not a trial, the
        // label is hidden and excluded so the GridLayout gives it no space.
        if (FeatureFlags2.getTrialLicense().isTrial()) {
            trialInfoLabel.setText("Your 14-day trial is now active and you will get to experience all " +
                    "the features of " + FeatureFlags2.getProductName() + " for the duration of the trial.");
        } else {
            trialInfoLabel.setVisible(false);
            ((GridData) trialInfoLabel.getLayoutData()).exclude = true;
        }
        // Every refresh replaces the wording set in buildContent with the machine-limit message.
        contactLink.setText("You have reached the limit of machines " + FeatureFlags2.getProductName() + " can be used on. Please " +
                "note that logging into a new VM or machine will not work. Please <a href=\"mailto:" +
                ExternalLinks.supportEmail + "\">contact us</a> if you have any questions.");

        // layout(true, true) recomputes the sizes of all descendants, which the changed texts and
        // the excluded label require.
        rootComposite.layout(true, true);
    }

    @Nonnull
    @Override
    public WizardPageId getStep() {
        return WizardPageId.Finish;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Both navigation methods return null, leaving no Back or Next target on this finish step.
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

}
