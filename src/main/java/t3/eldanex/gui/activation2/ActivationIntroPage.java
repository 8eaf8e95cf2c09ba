/*
 * Intro page of the activation wizard: it explains the two activation steps and, each time it is
 * shown, starts the licence server connectivity check that the login page later waits on.
 * buildContent shows a purchase link for commercial models and a trial note otherwise, plus a link
 * to the troubleshooting page. refresh focuses the Next button, starts the wizard session and
 * stores a fresh licenseCheckFuture. The next page is the service manager page when the
 * ACCESS_MANAGER flag is on, and the login page otherwise.
 */
package t3.eldanex.gui.activation2;

import com.google.common.util.concurrent.ListenableFuture;

import javax.annotation.Nonnull;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.license.server.LicenseServerClient;
import app.utils.FeatureFlags2;
import app.utils.ExternalLinks;
import app.utils.FeatureFlags;
import app.utils.FutureCallbacks;
import t3.utils.gui.GridLayouts;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class ActivationIntroPage extends WizardPageBase {

    /**
     * Replaced on every refresh; AccountLoginPage attaches its own callbacks to this future to
     * start login polling or to react to a failed check.
     */
    public ListenableFuture licenseCheckFuture;

    public ActivationIntroPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 15).margins(30,30,30,30).build());
        rootComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite headerComposite = new Composite(rootComposite, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.create().verticalSpacing(13).margins(0,0,5,0).build());
        headerComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label headerLabel = (Label) SwtUtils.createTextControl(headerComposite, false);
        headerLabel.setText("Activate your copy of " + FeatureFlags2.getProductName());
        headerLabel.setFont(getTitleFont());

        Label headerDescriptionLabel = (Label) SwtUtils.createTextControl(headerComposite, false);
        headerDescriptionLabel.setText(FeatureFlags2.getProductName() + " requires a simple two-step product activation. The process is as follows:");

        Composite bulletsComposite = new Composite(rootComposite, SWT.NONE);
        bulletsComposite.setLayout(GridLayoutBuilder.create().columns(2).spacing(11, 15).build());
        bulletsComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Each bullet is an icon label followed by a text control, filling the two-column grid row
        // by row.
        Label stepOne = new Label(bulletsComposite, SWT.NONE);
        stepOne.setImage(IconFactory.getImage(IconName.RegistrationGetStartedMan));
        Label stepOneDesc = (Label) SwtUtils.createTextControl(bulletsComposite, false);
        stepOneDesc.setText("You will need your own account - Create one now for free, or log in with an existing account.");
        SwtUtils.setSpacing(bulletsComposite, new Point(2,1));

        // The second bullet depends on the model. Commercial shows a clickable purchase link;
        // otherwise a trial description appears that grabs the spare horizontal space.
        if (model.isCommercial()) {
            Label stepTwo = new Label(bulletsComposite, SWT.NONE);
            stepTwo.setImage(IconFactory.getImage(IconName.RegistrationGetStartedLicense));
            Link createLicenseLink = new Link(bulletsComposite, SWT.NONE);
            createLicenseLink.setText("Need a commercial license?\n<a href=\"" + ExternalLinks.commercialLicenseUrl + "\">Purchase one here.</a>");
            SwtUtils.makeLinkClickable(createLicenseLink);
        } else {
            Label stepTwo = new Label(bulletsComposite, SWT.NONE);
            stepTwo.setImage(IconFactory.getImage(IconName.RegistrationGetStartedFireworks));
            Label stepTwoDesc = (Label) SwtUtils.createTextControl(bulletsComposite, false);
            stepTwoDesc.setText("Enjoy a 14-day trial of " + FeatureFlags2.getProductName() + " Ultimate.");
            stepTwoDesc.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        }

        Composite troubleshootGroup = new Composite(rootComposite, SWT.NONE);
        troubleshootGroup.setLayout(GridLayouts.columns(1));
        troubleshootGroup.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.BOTTOM).build());
        addLink(troubleshootGroup, null, "Troubleshooting options", () ->
                getContainer().showPage(getRegistrationWizard().troubleshootingPage));
    }

    @Override
    public void refresh() {
        // The container is cast to the project's WizardDialog to reach the Next button and give it
        // keyboard focus.
        Button nextButton = ((WizardDialog) getRegistrationWizard().getContainer()).getButton(IDialogConstants.NEXT_ID);
        nextButton.setFocus();
        // The session is started before the connectivity check, on every refresh.
        getRegistrationWizard().startSession();
        // Runs the check as a named asynchronous task with 30_000 passed as the timeout, so the UI
        // thread does not wait on it; the lambda returns null because only completion or failure
        // matters.
        licenseCheckFuture = FutureCallbacks.runNamedAsync(
                () -> {
                    new LicenseServerClient().checkConnection(30_000);
                    return null;
                },
                "License Manager connectivity check"
        );
        // Success is ignored and failures are only logged here; the login page decides what the
        // outcome means for navigation.
        FutureCallbacks.addCallback(
                licenseCheckFuture,
                v -> {},
                Logger::error);
    }

    @Nonnull
    @Override
    public WizardPageId getStep() {
        return WizardPageId.ProductActivation;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Going back always leads to the EULA page.
        return getRegistrationWizard().eulaPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return FeatureFlags.ACCESS_MANAGER.isEnabled() ? getRegistrationWizard().serviceManagerPage
                                                       : getRegistrationWizard().loginPage;
    }
}
