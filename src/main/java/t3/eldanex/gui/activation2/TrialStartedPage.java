/*
 * Finish page shown after trial or licence activation, filled from the active and trial licences
 * each time it is refreshed. buildContent creates placeholder texts. refresh sets the title, shows
 * the trial length or hides the trial details, and writes a link message about what happens when
 * the trial ends or which edition is now usable. Hidden widgets are also excluded from the
 * GridLayout so that no gap remains.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.subscription.SubscriptionLicense;
import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class TrialStartedPage extends WizardPageBase {

    private Composite rootComposite;
    private Label thankYouLabel;
    private Label trialDaysLabel;
    private Label trialNoticeLabel;
    private Link trialLink;

    public TrialStartedPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.create().margins(30, 30, 30, 0).spacing(0, 15).build());
        rootComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Composite imageAndTextGroup = new Composite(rootComposite, SWT.NONE);
        imageAndTextGroup.setLayout(GridLayoutBuilder.create().columns(2).build());
        imageAndTextGroup.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label imageLabel = new Label(imageAndTextGroup, SWT.NONE);
        imageLabel.setImage(IconFactory.getImage(IconName.RegistrationSuccess));

        Composite textInfoGroup = new Composite(imageAndTextGroup, SWT.NONE);
        textInfoGroup.setLayout(GridLayoutBuilder.create().build());
        textInfoGroup.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        thankYouLabel = (Label) SwtUtils.createTextControl(textInfoGroup, false);
        thankYouLabel.setText("Thank you for activating " + FeatureFlags2.getProductName());
        thankYouLabel.setFont(getTitleFont());
        trialDaysLabel = new Label(textInfoGroup, SWT.NONE);
        // Placeholder text until refresh writes the real day count.
        trialDaysLabel.setText("Your XX day full product trial is now active.");

        // The separator is kept as trialNoticeLabel and is hidden together with the day count.
        trialNoticeLabel = SwtUtils.createSeparator(rootComposite);

        trialLink = (Link) SwtUtils.createTextControl(rootComposite, true);
        SwtUtils.makeLinkClickable(trialLink);
    }

    /**
     * Setting exclude as well as hiding makes GridLayout reserve no space; this assumes both
     * widgets carry GridData.
     */
    private void hideTrialDetails() {
        trialDaysLabel.setVisible(false);
        ((GridData) trialDaysLabel.getLayoutData()).exclude = true;
        trialNoticeLabel.setVisible(false);
        ((GridData) trialNoticeLabel.getLayoutData()).exclude = true;
    }

    @Override
    public void refresh() {
        License license = FeatureFlags2.getActiveLicense();
        License trialLicense = FeatureFlags2.getTrialLicense();

        // The title suffix is driven by the trial licence: during a trial it is empty, otherwise
        // it is the active licence type's display string.
        thankYouLabel.setText("Thank you for activating " + FeatureFlags2.getProductName() + " " +
                (trialLicense.isTrial() ? "" : license.getType().displayString()));
        // Skips the trial detail update once either widget has been disposed.
        if (!SwtUtils.anyDisposed(new Widget[]{trialDaysLabel, trialNoticeLabel})) {
            // Precedence: a perpetual active licence hides the details even during a trial. A
            // trial licence is cast to SubscriptionLicense for its day count, so 14 gives "Your 14
            // day full product trial is now active." Any other case logs an error and hides the
            // details.
            if (license.isPerpetual()) {
                hideTrialDetails();
            } else if (trialLicense.isTrial()) {
                int trialDays = ((SubscriptionLicense) trialLicense).getTrialDays();
                trialDaysLabel.setText("Your " + trialDays +
                        " day full product trial is now active.");
            } else {
                Logger.error("Couldn't update success login page correctly.");
                hideTrialDetails();
            }
        }
        if (trialLicense.isTrial()) {
            String edition = license.getType().displayString();
            // needsPurchaseAfterTrial chooses between a purchase link and a note that the copy
            // reverts to the active licence's edition.
            String purchaseMessage = "Once the trials ends " + (license.needsPurchaseAfterTrial()
                    ? "you will need to <a href=\"" + ExternalLinks.trialPurchaseUrl + "\">purchase " +
                    "a license</a>."
                    : " your copy will revert to the " + edition + " edition.");
            trialLink.setText(purchaseMessage);
        } else {
            trialLink.setText("You can now use all the features of the " +
                    license.getType().displayString() + " edition.");
        }
        // Lays out from the root's parent, because hiding rows changes the root's own size.
        rootComposite.getParent().layout(true, true);
    }

    @Nonnull
    @Override
    public WizardPageId getStep() {
        return WizardPageId.Finish;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

}
