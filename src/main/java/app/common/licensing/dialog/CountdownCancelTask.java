/*
 * Timer step that counts down the shared VerificationDialog seconds and cancels itself, clearing
 * countdownTask, at zero.
 */
package app.common.licensing.dialog;

import java.util.TimerTask;

class CountdownCancelTask extends TimerTask {
    @Override
    public void run() {
        if (VerificationDialog.remainingSeconds.decrementAndGet() <= 0) {
            cancel();
            VerificationDialog.countdownTask = null;
        }
    }
}
