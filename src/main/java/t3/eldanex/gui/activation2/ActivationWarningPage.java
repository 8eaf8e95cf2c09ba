/*
 * Finish page telling the user that activation succeeded but the licence is used on too many
 * computers. All content is built once in buildContent: an icon and title, a support mail link, a
 * separator, and a paragraph from buildWarningText with links to the licence manager and the
 * community edition. Because the paragraph is composed during buildContent, its trial wording
 * reflects the trial licence at the time the page is built.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class ActivationWarningPage extends WizardPageBase {

    public ActivationWarningPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.create().margins(30, 30, 30, 0).spacing(0, 15).build());
        // The root takes spare width but not spare height, unlike the success page's root.
        rootComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Composite imageAndTextGroup = new Composite(rootComposite, SWT.NONE);
        imageAndTextGroup.setLayout(GridLayoutBuilder.create().columns(2).build());
        imageAndTextGroup.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Composite imageGroup = new Composite(imageAndTextGroup, SWT.NONE);
        imageGroup.setLayout(GridLayoutBuilder.create().build());
        imageGroup.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.TOP).build());
        Label imageLabel = new Label(imageGroup, SWT.NONE);
        imageLabel.setImage(IconFactory.getImage(IconName.RegistrationWarningWithOk));

        Composite textInfoGroup = new Composite(imageAndTextGroup, SWT.NONE);
        textInfoGroup.setLayout(GridLayoutBuilder.create().build());
        textInfoGroup.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        Label thankYouLabel = (Label) SwtUtils.createTextControl(textInfoGroup, false);
        thankYouLabel.setText("Activation completed with warning");
        thankYouLabel.setFont(getTitleFont());
        // Passing true gives a Link, so the support mail anchor becomes clickable through
        // makeLinkClickable.
        Link contactLink = (Link) SwtUtils.createTextControl(textInfoGroup, true);
        contactLink.setText("Your license is being used on too many computers. Please <a href=\"mailto:" +
                ExternalLinks.supportEmail + "\">contact our customer support</a> to resolve this issue. ");
        SwtUtils.makeLinkClickable(contactLink);

        SwtUtils.createSeparator(rootComposite);

        Composite remainingMessageGroup = new Composite(rootComposite, SWT.NONE);
        remainingMessageGroup.setLayout(GridLayoutBuilder.create().build());
        remainingMessageGroup.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // The text is composed before the Link is created; the Link then shows its anchor tags as
        // links, which makeLinkClickable wires up.
        String infoDescription = buildWarningText();
        Link infoLabel = (Link) SwtUtils.createTextControl(remainingMessageGroup, true);
        infoLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        infoLabel.setText(infoDescription);
        SwtUtils.makeLinkClickable(infoLabel);
    }

    /**
     * Builds the text by appending. The trial warning sentence comes first only when the trial
     * licence reports isTrial; the purchase and community edition paragraph is always added.
     * Without a trial, the result starts directly with the sentence "To continue enjoying...".
     */
    private static String buildWarningText() {
        String remainingMessage = "";
        if (FeatureFlags2.getTrialLicense().isTrial()) {
            remainingMessage += "When your free trial ends, you won't be able to use the application unless you " +
                    "purchase a " + FeatureFlags2.getProductName() + " license. ";
        }
        remainingMessage += "To continue enjoying all the features you've experienced, " +
                "please visit the <a href=\"" + ExternalLinks.licenseManagerUrl + "\">License " +
                "Manager</a> to buy your license. If you're looking for a free tool, you can " +
                "download <a href=\"" + ExternalLinks.communityEditionUrl + "\">" +
                FeatureFlags2.getProductName() + " Community Edition</a>.";
        return remainingMessage;
    }

    @Nonnull
    @Override
    public WizardPageId getStep() {
        return WizardPageId.Finish;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Both navigation methods return null because this is a terminal step reported as Finish.
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

}
