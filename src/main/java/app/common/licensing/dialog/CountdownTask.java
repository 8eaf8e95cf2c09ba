/*
 * Timer step that shows the shared remaining-seconds value on the dialog's countdown button, using
 * the SWT thread. At zero or below it shows 0, enables the button and cancels itself, so later
 * ticks stop.
 */
package app.common.licensing.dialog;

import java.util.TimerTask;

import t3.utils.swt.SwtUtils;

class CountdownTask extends TimerTask {

    final VerificationDialog dialog;

    CountdownTask(VerificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (VerificationDialog.remainingSeconds.get() > 0) {
            SwtUtils.runAsync(dialog.countdownButton, () -> dialog.updateCountdown(VerificationDialog.remainingSeconds.get()));
        } else {
            SwtUtils.runAsync(dialog.countdownButton, () -> {
                dialog.updateCountdown(0);
                dialog.countdownButton.setEnabled(true);
            });
            cancel();
        }
    }
}
