/*
 * One polling step for email verification, run on a timer thread. It asks the dialog's license
 * service for the verification status. When verified, it refreshes the license manager, then on
 * the UI thread reloads the app window's license and closes the dialog. An unverified reply
 * schedules the next poll after the server's retry delay and a null reply after 2000 ms. Server
 * and IO errors are logged without rescheduling.
 */
package app.common.licensing.dialog;

import java.io.IOException;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

import t3.common.license.EmailVerificationStatus;
import t3.common.license.LicenseManager;
import t3.common.license.server.LicenseServerException;
import t3.common.license.server.VerificationResponse;
import t3.utils.swt.SwtUtils;

class VerificationPollTask extends TimerTask {

    final VerificationDialog dialog;

    VerificationPollTask(VerificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            final VerificationResponse response = dialog.licenseService.fetchVerificationResponse();
            if (response != null) {
                if (response.getStatus() == EmailVerificationStatus.VERIFIED) {
                    try {
                        LicenseManager.getInstance().refresh();
                    } catch (Exception e) {
                        Logger.debug(e);
                    }
                    SwtUtils.runOnUiThread(() -> {
                        app.eldanex.gui.AppWindow.getInstance().reloadLicense();
                        dialog.close();
                    });
                } else {
                    dialog.scheduleNextPoll(response.getRetryDelay());
                }
            } else {
                dialog.scheduleNextPoll(2000L);
            }
        } catch (LicenseServerException e) {
            Logger.warn(e);
        } catch (IOException e) {
            Logger.warn(e, "Verification status could not be fetched");
        }
    }
}
