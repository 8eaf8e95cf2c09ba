/*
 * Timer task that starts a new thread on each tick to run LicenseManager.refreshIfDue, so the
 * timer thread itself is not held up.
 */
package t3.common.license;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
  final LicenseManager licenseManager;

  RefreshTask(LicenseManager licenseManager) {
    this.licenseManager = licenseManager;
  }

  @Override
  public void run() {
    Thread licenseRefreshThread = new Thread(licenseManager::refreshIfDue, "License refresh (triggered by timer)");
    // Unlike the daemon timer thread, this thread can keep the JVM running until its refresh
    // finishes.
    licenseRefreshThread.setDaemon(false);
    licenseRefreshThread.start();
  }
}
