/*
 * Timer task that calls onRefreshTimer on the Timer's own thread, not the SWT UI thread.
 */
package app.eldanex.gui;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    final AppWindow appWindow;

    RefreshTask(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void run() {
        appWindow.onRefreshTimer();
    }
}
