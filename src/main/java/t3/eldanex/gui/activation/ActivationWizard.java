/*
 * Runs product activation as a JFace wizard. addPages picks the pages from ActivationState, the
 * pages move among themselves through the public page fields, and canFinish decides when closing
 * is allowed. Finishing records acceptance of the current EULA. The pages share one
 * ActivationSession set by startSession, and they call importLicense and confirmLeave for the
 * legacy-license and exit paths.
 */
package t3.eldanex.gui.activation;

import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.common.license.LicenseReader;
import app.common.licensing.dialog.ImportLicenseDialog;
import t3.common.auth.ActivationSession;
import t3.eldanex.gui.activation2.AccountLoginPage;
import t3.eldanex.gui.activation2.ActivationCodePage;
import t3.eldanex.gui.activation2.ActivationErrorPage;
import t3.eldanex.gui.activation2.ActivationIntroPage;
import t3.eldanex.gui.activation2.ActivationSuccessPage;
import t3.eldanex.gui.activation2.ActivationWarningPage;
import t3.eldanex.gui.activation2.EulaPage;
import t3.eldanex.gui.activation2.NoLicensePage;
import t3.eldanex.gui.activation2.ServiceManagerPage;
import t3.eldanex.gui.activation2.TrialStartedPage;
import t3.eldanex.gui.activation2.TroubleshootingPage;
import t3.eldanex.gui.activation2.WizardPageId;
import app.utils.AppPaths;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.eula.EulaStore;
import t3.utils.gui.eula.EulaVersion;
import t3.utils.gui.wizard.WizardBase;
import t3.utils.store.AppPreferences;
import t3.utils.ad.store.UserSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Activation wizard
 */
public class ActivationWizard extends WizardBase {

  /**
   * Read once at construction, so the page set and finish rules follow the licence and EULA state
   * at the moment the wizard was created.
   */
  private final ActivationState state = new ActivationState();
  private final LicenseReader licenseStore = new LicenseReader();

  public EulaPage eulaPage;
  public ActivationIntroPage productActivationPage;
  public TroubleshootingPage troubleshootingPage;
  public ActivationCodePage activationCodePage;
  public AccountLoginPage loginPage;
  public ServiceManagerPage serviceManagerPage;
  public ActivationWarningPage finishPage;
  public TrialStartedPage licenseImportPage;
  public ActivationErrorPage finishInfoPage;
  public ActivationSuccessPage finishSummaryPage;
  public NoLicensePage finishStartPage;

  /**
   * Null until startSession runs and replaced on each call; LoginPollTask ignores results that
   * belong to an older session.
   */
  private ActivationSession session;
  private Button exitButton;

  @Override
  public String getWindowTitle() {
    return FeatureFlags2.getProductName() + ": Let's get started!";
  }


  @Override
  public void addPages() {

    // Escape must not close the wizard
    getShell().addListener(SWT.Traverse, (toBeClosed) -> {
      // Only Escape traversals are vetoed, by clearing doit; other traversals such as Tab keep
      // working.
      if (toBeClosed.detail == SWT.TRAVERSE_ESCAPE) {
        toBeClosed.doit = false;
      }
    });

    EulaPage eula = null;
    // The EULA page is added only when the product is not licensed, so it comes first in the page
    // list.
    if (!state.licensed) {
      eula = new EulaPage(WizardPageId.Eula.getText());
      addWizardPage(eula);
    }
    // Licensed plus post-install is logged as an error but still builds the full page set.
    // Unlicensed post-install stops after the EULA page, which leaves eulaPage and every later
    // page field null.
    if (state.licensed && state.postInstallWizard) {
      Logger.error("Post install wizard opened by mistake.");
    } else if (state.postInstallWizard) {
      return;
    }

    this.eulaPage = eula;

    this.productActivationPage = new ActivationIntroPage(
            WizardPageId.ProductActivation.getText()
    );
    addWizardPage(productActivationPage);

    troubleshootingPage = new TroubleshootingPage(WizardPageId.ProductActivation.getText());
    addWizardPage(troubleshootingPage);

    // Always constructed, so the field is non-null, but the page joins the wizard only when the
    // access manager flag is on.
    serviceManagerPage = new ServiceManagerPage(WizardPageId.ServiceManager.getText());
    if( FeatureFlags.ACCESS_MANAGER.isEnabled() ) {
      addWizardPage(serviceManagerPage);
    }

    loginPage = new AccountLoginPage(WizardPageId.LoginPage.getText());
    addWizardPage(loginPage);

    activationCodePage = new ActivationCodePage(WizardPageId.LoginPage.getText());
    addWizardPage(activationCodePage);

    createFinishPages();
  }

  /**
   * Adds the five finish-stage pages, all titled with the Finish step, after every other page.
   */
  private void createFinishPages() {
    finishStartPage = new NoLicensePage(WizardPageId.Finish.getText());
    addWizardPage(finishStartPage);

    finishInfoPage = new ActivationErrorPage(WizardPageId.Finish.getText());
    addWizardPage(finishInfoPage);

    finishPage = new ActivationWarningPage(WizardPageId.Finish.getText());
    addWizardPage(finishPage);

    licenseImportPage = new TrialStartedPage(WizardPageId.Finish.getText());
    addWizardPage(licenseImportPage);

    finishSummaryPage = new ActivationSuccessPage(WizardPageId.Finish.getText());
    addWizardPage(finishSummaryPage);
  }


  @Override
  public boolean canFinish() {
    // With no container, finishing is allowed. In the unlicensed post-install case only a EULA
    // page that can itself finish qualifies. Otherwise the current page must be one of three
    // finish pages, or the error page once activation is complete. Objects.equals tolerates page
    // fields left null.
    if (getContainer() != null) {
      IWizardPage currentPage = getContainer().getCurrentPage();
      if (state.postInstallWizard && !state.licensed) {
        return currentPage instanceof EulaPage && ((EulaPage) currentPage).canFinish();
      }
      return Objects.equals(licenseImportPage, currentPage)
              || Objects.equals(finishPage, currentPage)
              || Objects.equals(finishSummaryPage, currentPage)
              || (Objects.equals(finishInfoPage, currentPage) && FeatureFlags2.isActivationComplete());
    }
    return true;
  }

  @Override
  public boolean performFinish() {
    // Always returns true, so the wizard closes even when the EULA was invalid and nothing was
    // saved.
    finishActivation();
    return true;
  }

  private void finishActivation() {
    // A valid EULA is marked accepted in user settings, then its version is recorded in
    // preferences and save persists it; an invalid one is only logged.
    EulaVersion eula = EulaStore.getInstance().getCurrentEula();
    if (eula.isValid()) {
      UserSettings.getInstance().acceptEula(eula);
      AppPreferences.getInstance().saveEulaVersion(eula);
      AppPreferences.getInstance().save();
    } else {
      Logger.error("Unrecognized EULA version: [" + eula + "]");
    }
  }

  /**
   * @return the licenseStore
   */
  public LicenseReader getLicenseStore() {
    return licenseStore;
  }

  public void startSession() {
    // Needs addPages to have created loginPage. The new session makes the pending results of older
    // login attempts stale, and resetFlags is called on the login page for the new attempt.
    session = new ActivationSession();

    loginPage.resetFlags();
  }

  public ActivationSession getSession() {
    return session;
  }

  public boolean importLicense() {

    // Returns true only when the import dialog closes with return code 0, after FeatureFlags2 is
    // told of the activation. The admin-managed case shows an error and returns false, and so does
    // any other dialog result.
    if (licenseStore.isManagedByAdmin()) {
      MessageBoxes.showError(getShell(), "Cannot Import a New License", "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.");
    } else {
      ImportLicenseDialog dialog = new ImportLicenseDialog(getShell());

      if (dialog.open() == 0) {
        FeatureFlags2.onActivated();
        return true;
      }
    }

    return false;
  }

  public void deleteCachedFile() {
    Path path = AppPaths.getCachedFile();

    // Does nothing unless preferences allow deletion and a cached file path exists; deleteQuietly
    // swallows I/O errors, so a failed delete goes unreported.
    if (!AppPreferences.getInstance().isCacheDeletable()) {
      return;
    }
    if (path == null) {
      return;
    }
    FileUtils.deleteQuietly(path.toFile());
  }

  @Override
  public void createControl(Composite parent) {
    parent.setLayout(GridLayoutBuilder.create().build());

    exitButton = new Button(parent, SWT.PUSH);
    exitButton.setText("Exit " + FeatureFlags2.getProductName());
    exitButton.setLayoutData(GridDataBuilder.create().build());

    exitButton.addSelectionListener(new ExitButtonListener(this));
  }

  /**
   * Confirm if the user wants to leave the product activation wizard.
   *
   * @return true if they want to quit.
   */
  public boolean confirmLeave() {
    return MessageBoxes.askCustomLabelled(
                              getShell(),
                            "Leave product activation",
                            "Closing this window will abort the product activation process" +
         " and close the application. Do you want to leave anyway?",
                            IDialogConstants.OK_LABEL
    );
  }
}
