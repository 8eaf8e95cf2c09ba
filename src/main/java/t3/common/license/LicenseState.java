package t3.common.license;

import java.time.Duration;

/**
 * Immutable snapshot built by LicenseManager.getLicenseState: the granted flag, the time until
 * token expiry (negative once past, zero without a token) and the count of consecutive failed
 * fetches.
 */
public class LicenseState {

  private final boolean granted;
  private final Duration timeUntilExpiry;
  private final int failedInstallCount;
  
  public LicenseState(boolean granted, Duration timeUntilExpiry, int failedInstallCount) {
      this.granted = granted;
      this.timeUntilExpiry = timeUntilExpiry;
      this.failedInstallCount = failedInstallCount;
  }

  public boolean isGranted() {
      return granted;
  }
  
  public int getFailedInstallCount() {
	  return failedInstallCount;
  }
  
  public Duration getTimeUntilExpiry() {
      return timeUntilExpiry;
  }
}
