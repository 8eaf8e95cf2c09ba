/*
 * Wizard page shown while the user signs in through the browser: it shows a spinner, waits, and
 * then routes to a follow-up page based on the licence state. Once the product activation page's
 * connectivity check succeeds, refresh schedules a LoginPollTask on a daemon timer after 2500 ms.
 * When both loginCompleted and activationDone are true, a later refresh moves the wizard on.
 * getNextPage reads the session user info, the LicenseManager licence and the trial licence to
 * choose between the licence import page and the finish pages. If the connectivity check fails
 * while nothing is signed in or activated, the wizard jumps to the finish info page.
 */
package t3.eldanex.gui.activation2;

import java.time.Clock;
import java.util.Timer;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.access.Session;
import t3.common.license.License;
import t3.common.license.LicenseType;
import t3.common.license.AccessManagerLicense;
import t3.common.license.AccountLicense;
import t3.common.license.LicenseManager;
import t3.common.license.cloud.FreeLicense;
import t3.eldanex.gui.activation.ActivationWizard;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.FutureCallbacks;
import t3.utils.gui.GridLayouts;
import t3.utils.gui.ImageKey;
import t3.utils.gui.Spinner;
import t3.utils.gui.SpinnerFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class AccountLoginPage extends WizardPageBase {

    /**
     * Only loginCompleted gates the Next button through canFlipToNextPage. activationDone decides
     * in getNextPage whether a licence-based page or the finish info page follows. scheduleRefresh
     * and resetFlags clear both together.
     */
    public boolean loginCompleted = false;
    public boolean activationDone = false;
    /**
     * While set, the next refresh that does not find both flags true is swallowed and the flag is
     * cleared. Advancing also clears it.
     */
    private boolean skipNextRefresh = false;

    Spinner spinner;
    Link troubleshootLink;
    /**
     * If still pending and not cancelled, aboutToLeave cancels it with interruption.
     */
    CompletableFuture pendingTask;

    public AccountLoginPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 15).margins(30,30,30,30).build());
        rootComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Label headerLabel = (Label) SwtUtils.createTextControl(rootComposite, false);
        headerLabel.setText("Sign up or log in to your account");
        headerLabel.setFont(getTitleFont());

        Label headerInstrLabel = (Label) SwtUtils.createTextControl(rootComposite, false);
        headerInstrLabel.setText("Your default browser will launch to continue the product activation.\n" +
                "Please follow the steps on screen.");

        SwtUtils.createSeparator(rootComposite);

        Composite statusGroupComposite = new Composite(rootComposite, SWT.NONE);
        statusGroupComposite.setLayout(GridLayouts.columns(2));
        statusGroupComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Starts spinning as soon as the page is built; refresh stops it before attaching the
        // connectivity callback.
        spinner = SpinnerFactory.create(statusGroupComposite, SWT.NONE, ImageKey.Spinner16x16);
        spinner.start();
        Label headerMessageLabel = (Label) SwtUtils.createTextControl(statusGroupComposite, false);
        headerMessageLabel.setText("After successful login or registration, this window will automatically refresh.");

        Composite troubleshootGroup = new Composite(rootComposite, SWT.NONE);
        troubleshootGroup.setLayout(GridLayouts.columns(1));
        troubleshootGroup.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.BOTTOM).build());
        // Hidden at build time; when used, the link switches the wizard straight to the activation
        // code page.
        troubleshootLink = addLink(troubleshootGroup, null, "Need to type an activation code?", () ->
                getContainer().showPage(getRegistrationWizard().activationCodePage));
        troubleshootLink.setVisible(false);
    }

    @Override
    public void refresh() {
        // Advances only when both flags are set; if getNextPage returns null, the page stays where
        // it is.
        if (loginCompleted && activationDone) {
            skipNextRefresh = false;
            IWizardPage nextPage = getNextPage();
            if (nextPage != null) {
                getContainer().showPage(nextPage);
            }
        } else if (skipNextRefresh) {
            skipNextRefresh = false;
        } else {
            spinner.stop();
            // The callback waits on the connectivity check started by the product activation page,
            // so polling is scheduled only after that check completes without error.
            FutureCallbacks.addCallback(getRegistrationWizard().productActivationPage.licenseCheckFuture,
                    v -> scheduleRefresh(), ex -> {
                        Logger.error(ex);
                        // The failure handling that touches the wizard is posted through
                        // runInUiThread, and the login state is read at that point rather than
                        // when the error arrived.
                        SwtUtils.runInUiThread(() -> {
                            if (isLoggedOut()) {
                                getContainer().showPage(getRegistrationWizard().finishInfoPage);
                            }
                        });
                    });
        }
    }

    private void scheduleRefresh() {
        // Clears both flags before polling so an earlier success cannot move the wizard forward.
        // Each call creates a new daemon Timer, which does not keep the JVM alive.
        loginCompleted = false;
        activationDone = false;
        new Timer(true)
                .schedule(new LoginPollTask(this), 2500);
    }

    /**
     * True while this activation has not signed in and no licence is active, so a failed
     * connectivity check has to be reported.
     */
    private boolean isLoggedOut() {
        return !loginCompleted && !activationDone && !FeatureFlags2.isActivationComplete();
    }

    public void resetFlags() {
        loginCompleted = false;
        activationDone = false;
    }

    /**
     * Example: a trial licence that is not a trial, combined with an activated FreeLicense, gives
     * true, and getNextPage picks finishStartPage. Whenever the trial licence reports isTrial, the
     * result is false regardless of the activated licence.
     */
    private static boolean isLicenseBlocked(License trialLicense, License activatedLicense) {
        return !trialLicense.isTrial() && (activatedLicense instanceof LicenseType ||
                activatedLicense instanceof FreeLicense);
    }

    /**
     * Days are counted against the system default-zone clock. For example, -1 with a non-trial
     * trial licence counts as expired, while 0 does not.
     */
    private static boolean isLicenseExpired(License trialLicense, AccountLicense accountLicense) {
        int daysUntilExpiry = accountLicense.daysUntilExpiry(Clock.systemDefaultZone());
        return !trialLicense.isTrial() && daysUntilExpiry < 0;
    }

    @Override
    public boolean canFlipToNextPage() {
        return loginCompleted;
    }

    @Nonnull
    @Override
    public WizardPageId getStep() {
        return WizardPageId.LoginPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return FeatureFlags.ACCESS_MANAGER.isEnabled() ? getRegistrationWizard().serviceManagerPage
                                                       : getRegistrationWizard().productActivationPage;
    }

    @Override
    public IWizardPage getNextPage() {
        ActivationWizard wizard = getRegistrationWizard();
        // Order matters: an AccessManagerLicense user info wins over the activated licence, and
        // the AccountLicense branch is tested before isLicenseBlocked. Without activation, the
        // finish info page follows.
        if (activationDone) {
            License userInfo = Session.getInstance().getUserInfo();
            License activatedLicense = LicenseManager.getInstance().getLicense();
            License trialLicense = FeatureFlags2.getTrialLicense();
            if (userInfo instanceof AccessManagerLicense) {
                return wizard.licenseImportPage;
            } else if (activatedLicense instanceof AccountLicense) {
                return selectPageAfterLogin(wizard, trialLicense, (AccountLicense) activatedLicense);
            } else if (isLicenseBlocked(trialLicense, activatedLicense)) {
                return wizard.finishStartPage;
            } else {
                return wizard.licenseImportPage;
            }
        } else {
            return wizard.finishInfoPage;
        }
    }

    private IWizardPage selectPageAfterLogin(ActivationWizard wizard, License trialLicense, AccountLicense activatedLicense) {
        // Expiry is tested first, then a blocked status, then an active account that has reached
        // its machine limit; any other state falls through to finishInfoPage.
        if (isLicenseExpired(trialLicense, activatedLicense)) {
            return wizard.finishStartPage;
        } else if (activatedLicense.getStatus().isBlocked()) {
            return wizard.finishPage;
        } else if (activatedLicense.getStatus().isActive() && activatedLicense.isMachineLimitReached()) {
            return wizard.finishSummaryPage;
        } else {
            return wizard.finishInfoPage;
        }
    }

    @Override
    public boolean aboutToLeave() {
        // Cancels the pending task with interruption before the base class decides whether leaving
        // is allowed; a null or already cancelled task is left alone.
        if (pendingTask != null && !pendingTask.isCancelled()) {
            pendingTask.cancel(true);
        }
        return super.aboutToLeave();
    }
}
