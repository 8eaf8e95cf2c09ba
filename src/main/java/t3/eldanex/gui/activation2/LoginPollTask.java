/*
 * Runs from a timer while the account login page waits for a browser sign-in. If that page is
 * current, it starts an asynchronous account login for the wizard's session, stores the future in
 * page.pendingTask, and handles the outcome on the UI thread. Results are dropped when
 * startSession has since replaced the wizard's session.
 */
package t3.eldanex.gui.activation2;

import java.util.TimerTask;

import org.eclipse.jface.wizard.IWizardPage;
import org.pmw.tinylog.Logger;

import t3.common.auth.ActivationSession;
import app.eldanex.gui.AppWindow;
import app.utils.ExceptionMapper;
import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBox;
import app.utils.gui.dialogs.MessageIcon;
import t3.utils.gui.license.notice.LicenseCatalog;
import t3.utils.swt.SwtUtils;
import t3.utils.telemetry.AiHelperTelemetry;

class LoginPollTask extends TimerTask {

  final AccountLoginPage page;

  LoginPollTask(AccountLoginPage page) {
    this.page = page;
  }

  @Override
  public void run() {
    // Does nothing when another page is showing, so a timer that fires late has no effect.
    if (page.isCurrentPage()) {

      AiHelperTelemetry.INSTANCE.logInAppRegistrationBrowserLaunch();

      ActivationSession session = page.getRegistrationWizard().getSession();

      SwtUtils.runIfAlive(page.troubleshootLink, () -> page.troubleshootLink.setVisible(true));

      page.pendingTask = LicenseCatalog.getLicenseAccount().loginAsync(session);

      page.pendingTask.handle((v, e) -> {
        if (session.equals(page.getRegistrationWizard().getSession())) {
          if (e != null) {
            Logger.warn(e);
            // Set even on failure so the page can move on; a cancelled task ends here without a
            // dialog.
            page.loginCompleted = true;

            if (page.pendingTask.isCancelled()) {
              return null;
            }

            // Blocks the callback thread until this UI block, including the error dialog, returns.
            SwtUtils.runSyncOnUi(() -> {
              String message = ExceptionMapper.toMessage(null, e);

              MessageBox.show(page.getShell(), "Error During Authentication", message,
                      MessageBox.builder().icon(MessageIcon.ERROR).label("Authentication"));
              // loginCompleted now lets the page go on; the wizard's buttons must reflect it.
              page.getContainer().updateButtons();
            });
          } else {
            SwtUtils.runOnUi(() -> {
              page.spinner.stop();
              page.loginCompleted = true;
              page.activationDone = true;

              LicenseCatalog.getLicenseSource().refreshLicense();

              FeatureFlags2.onActivated();

              AppWindow.getInstance().show();

              // Auto-advance also requires the page's own Next rule to pass.
              if (page.isAutoAdvance() && page.canFlipToNextPage()) {
                IWizardPage nextPage = page.getNextPage();
                if (nextPage != null) {
                  page.getContainer().showPage(nextPage);
                }
              }
            });
          }
        }
        return null;
      });

    }
  }
}
