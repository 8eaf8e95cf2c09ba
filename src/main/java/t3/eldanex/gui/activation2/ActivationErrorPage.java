/*
 * Builds the wizard page shown when product activation fails. The page has a warning header with a
 * title and a status line, help links for proxy settings, legacy license import and
 * troubleshooting, and a support area that can generate a connectivity report. refresh() reads the
 * activation page's license-check future and the license service's denial reason to choose the
 * status wording, then lays the page out again. Back leads to the product activation page, and
 * Next is never offered because getNextPage returns null. buildContent must run before refresh,
 * since refresh writes to statusLabel, which only buildContent assigns.
 */
package t3.eldanex.gui.activation2;

import com.google.common.util.concurrent.ListenableFuture;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.LicenseStatus;
import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.proxy.ConnectivityReport;
import t3.utils.gui.proxy.ProxySettingsDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class ActivationErrorPage extends WizardPageBase {

    /**
     * Kept as a field so refresh can rewrite the status text later. It stays null until
     * buildContent has run.
     */
    private Label statusLabel;

    public ActivationErrorPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite content) {
        // The margins are 30 on the left, right and top with none at the bottom, and there are 15
        // pixels of vertical space between the stacked sections below.
        Composite bodyArea = new Composite(content, SWT.NONE);
        bodyArea.setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(30, 30, 30, 0)
                .spacing(0, 15)
                .create());
        bodyArea.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        Composite messageComposite = new Composite(bodyArea, SWT.NONE);
        // Two columns: the warning icon sits in the first and messageArea, holding the title and
        // status, in the second.
        messageComposite.setLayout(GridLayoutBuilder.fillDefaults()
                .numColumns(2)
                .create());
        messageComposite.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .create());

        Label labelLabel = new Label(messageComposite, SWT.NONE);
        Image image = IconFactory.getImage(IconName.RegistrationWarning);
        labelLabel.setImage(image);

        Composite messageArea = new Composite(messageComposite, SWT.NONE);
        messageArea.setLayout(GridLayoutBuilder.fillDefaults()
                .verticalSpacing(5)
                .create());
        messageArea.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        Label titleLabel = (Label) SwtUtils.createWrappingText(messageArea, false);
        titleLabel.setText("There was a problem activating " + FeatureFlags2.getProductName());
        titleLabel.setFont(getTitleFont());

        this.statusLabel = (Label) SwtUtils.createWrappingText(messageArea, false);
        // This is only the initial generic wording. refresh replaces it with the same sentence
        // plus a reason suffix.
        statusLabel.setText("We encountered a problem during the product activation. To try again, click Back to restart the process.");

        SwtUtils.addSeparator(bodyArea);

        Label helpLabel = (Label) SwtUtils.createWrappingText(bodyArea, false);
        helpLabel.setText("Should the issue persist, please contact your network administrator or try one of the following options:");

        Composite linksArea = new Composite(bodyArea, SWT.NONE);
        linksArea.setLayout(GridLayoutBuilder.fillDefaults()
                .verticalSpacing(5)
                .create());

        addLink(linksArea, IconName.CogWheel, "Change network proxy settings", () -> ProxySettingsDialog.open(getShell()));

        addLink(linksArea, IconName.CogWheel, "Activate a legacy license", () -> {
            // The page switches to the license import page only when importLicense returns true.
            // Otherwise the wizard stays on this error page.
            if (getRegistrationWizard().importLicense()) {
                getContainer().showPage(getRegistrationWizard().licenseImportPage);
            }
        });

        addLink(linksArea, IconName.Help, "Troubleshoot activation issues", () -> Program.launch(ExternalLinks.ACTIVATION_TROUBLESHOOTING_URL.toUrl()));

        SwtUtils.addSeparator(bodyArea);

        Composite submitArea = new Composite(bodyArea, SWT.NONE);
        submitArea.setLayout(GridLayoutBuilder.fillDefaults()
                .verticalSpacing(15)
                .create());
        submitArea.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        // Passing true here goes with a cast to Link, while the calls above pass false and cast to
        // Label. Each cast depends on createWrappingText returning the matching widget type for
        // that flag.
        Link submitLabel = (Link) SwtUtils.createWrappingText(submitArea, true);
        submitLabel.setText("Alternatively, generate the report with the link below and attach it to the <a>technical support request</a> for help.");
        // A click on the anchored "technical support request" text is handled by
        // ContactSupportListener, which opens a support URL.
        submitLabel.addSelectionListener(new ContactSupportListener(ActivationErrorPage.this));
        addLink(submitArea, IconName.GenerateDocumentation, "Generate report", () -> {
            try {
                ConnectivityReport.generate(getShell(), null);
            } catch (MalformedURLException | ExecutionException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void refresh() {
        // A null statusMessage after the try block means the future check passed, and the license
        // denial reason then decides the suffix. A non-null value is the connection-failure
        // suffix, and the denial lookup is skipped.
        String statusMessage;
        try {
            ListenableFuture<?> activationFuture = getRegistrationWizard().productActivationPage.licenseCheckFuture;
            // get() is called only on a finished future, so refresh never blocks. An unfinished
            // future falls through as if it succeeded. A future that failed throws from get(), and
            // a null future field throws on isDone(); both are caught below and give the
            // connection message.
            if (activationFuture.isDone()) {
                activationFuture.get();
            }
            statusMessage = null;
        } catch (Exception e) {
            statusMessage = ": Unable to connect to the authentication server";
        }

        if (statusMessage == null) {
            LicenseStatus status = FeatureFlags2.getLicenseService().getStatus();
            String reason;
            // Each listed denial reason maps to a suffix that starts with ": ". Any other value
            // gives an empty suffix. For example, NO_SEAT produces "...during the product
            // activation: No more seats available. To try again...", while the default case
            // produces "...during the product activation. To try again...".
            switch (status.getDenialReason()) {
                case LICENSE_EXPIRED:
                    reason = ": License not yet installed or expired";
                    break;
                case USAGE_TOKEN_EXPIRED:
                    reason = ": Usage token expired";
                    break;
                case MACHINE_LIMIT_REACHED:
                    reason = ": Machine limit reached";
                    break;
                case NO_SEAT:
                    reason = ": No more seats available";
                    break;
                case DISABLED_BY_USER:
                    reason = ": License disabled by user";
                    break;
                case USAGE_DENIED_UNKNOWN_REASON:
                    reason = ": Unknown reason";
                    break;
                case DEPRECATED_LICENSE_TYPE:
                    reason = ": Deprecated license type";
                    break;
                default:
                    reason = "";
                    break;
            }
            statusMessage = reason;
        }

        this.statusLabel.setText("We encountered a problem during the product activation" + statusMessage + ". To try again, click Back to restart the process.");
        // The new text can wrap to a different number of lines. Laying out the composite three
        // parents up, with both changed and all set to true, makes the surrounding layout
        // recompute sizes for it.
        statusLabel.getParent().getParent().getParent().layout(true, true);
    }

    @Nonnull
    @Override
    public WizardPageId getStep() {
        // This page reports the Finish step, so the base class's step bar highlights Finish while
        // the page is shown.
        return WizardPageId.Finish;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Back always returns to the product activation page, whichever page led here.
        return getRegistrationWizard().productActivationPage;
    }

    @Override
    public IWizardPage getNextPage() {
        // Returning null means the wizard has no page after this one, so Next is not available.
        return null;
    }
}
