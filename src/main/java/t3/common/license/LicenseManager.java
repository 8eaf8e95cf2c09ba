/*
 * Keeps the stored license token current and answers license questions from it. getInstance lazily
 * creates one shared instance that pairs a LicenseStore with a LicenseServerClient. refresh
 * fetches a token from the server, saves it and records the attempt time. The query methods reload
 * the token from the store on every call, and startRefreshTimer schedules RefreshTask, which runs
 * refreshIfDue.
 */
package t3.common.license;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Timer;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseService;
import t3.common.license.server.ActivationRequest;
import t3.common.license.server.LicenseServerClient;
import t3.common.license.server.LicenseServerException;
import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags2;
import t3.utils.swt.SwtUtils;

/**
 * <p>
 * Manages machine access based on the user's account.
 */
public class LicenseManager implements LicenseService {

	private final LicenseStore licenseStore;
	private final LicenseServerClient licenseClient;
	private final Timer timer = new Timer("Periodic license refresh timer", true);

	private static LicenseManager instance;
	/**
	 * Counts consecutive failed fetches; any successful refresh resets it to zero, and
	 * getLicenseState reports it.
	 */
	private int failedInstallCount = 0;

	public static synchronized LicenseManager getInstance() {
		if (instance == null) {
			instance = new LicenseManager(LicenseStore.getInstance(), new LicenseServerClient());
		}
		return instance;
	}

	LicenseManager(LicenseStore licenseStore, LicenseServerClient licenseClient) {
		this.licenseStore = licenseStore;
		this.licenseClient = licenseClient;
	}

	@Override
	public void startRefreshTimer() {
		// periodically checks whether the license token is due for a refresh
		Duration refreshCheckInitialDelay = Duration.ofMinutes(5);
		Duration refreshCheckPeriod = Duration.ofMinutes(5);

		if (FeatureFlags2.isDevelopmentMode()) {
			refreshCheckInitialDelay = Duration.ofSeconds(30);
			refreshCheckPeriod = Duration.ofSeconds(30);
		}

		// Timer.schedule with a period uses fixed delay between runs; calling this method again
		// adds a second task to the same timer.
		timer.schedule(new RefreshTask(this), refreshCheckInitialDelay.toMillis(), refreshCheckPeriod.toMillis());
	}

	final void refreshIfDue() {

		Logger.debug("Periodic license refresh - checking if refresh is due");
		LicenseToken licenseToken = licenseStore.loadToken();

		if (licenseToken == null) {
			return;
		}

		Instant now = Instant.now();
		// Refreshes only once the token's refresh-after instant has passed. The flag reload and
		// the window status update then run on the UI thread through SwtUtils.
		if (licenseToken.getRefreshAfter().isBefore(now)) {
			Logger.debug("Periodic license refresh - refreshing license");

			getInstance().refresh();
			SwtUtils.runInUiThread(() -> {
				FeatureFlags2.reload();
				AppWindow appWindow = AppWindow.getInstance();
				if (appWindow != null) {
					appWindow.updateLicenseStatus();
				}
			});
		}
	}

	public License getLicense() {
		LicenseToken licenseToken = licenseStore.loadToken();

		// A missing token, a token without license info, or any failure while building the
		// AccountLicense all yield NO_LICENSE rather than null.
		if (licenseToken == null) {
			return License.NO_LICENSE;
		}
		if (!licenseToken.hasLicenseInfo()) {
			return License.NO_LICENSE;
		}
		try {
			return new AccountLicense(licenseToken);
		} catch (Exception e) {
			Logger.error(e);
			return License.NO_LICENSE;
		}
	}

	public void clearLicense() {
		licenseStore.saveToken(null);
	}

	/**
	 * Update machine access by polling the licence server
	 */
	@Override
	public void refresh() {
		refresh(-1);
	}

	@Override
	public void refresh(int forceRefreshInterval) {

		// Zero or a negative value means use the default: refresh() passes -1 and refresh(0) both
		// send 30000, while refresh(5000) sends 5000 unchanged.
		if (forceRefreshInterval <= 0) {
			forceRefreshInterval = 1000 * 30;
		}

		try {
			LicenseToken token = licenseClient.fetchToken(forceRefreshInterval);
			licenseStore.saveToken(token);
			failedInstallCount = 0;
		} catch (Exception e) {
			Logger.warn(e, "Failed to install license");
			failedInstallCount++;
		}

		licenseStore.setLastRefreshAttempt(Instant.now());
	}

	/**
	 * Get the refresh state of the current license token
	 *
	 * @return the state of the currently-held token
	 */

	public LicenseState getLicenseState() {
		LicenseToken licenseToken = licenseStore.loadToken();
		Instant lastRefreshAttempt = licenseStore.getLastRefreshAttempt();
		// have tried to refresh, since scheduled refresh and haven't got token
		final boolean refreshFailWartime = licenseToken != null && (lastRefreshAttempt != null) &&
				lastRefreshAttempt.isAfter(licenseToken.getRefreshAfter());

		// the refresh failed, the warning time has passed and the token carries license info
		boolean granted = refreshFailWartime && Instant.now().isAfter(licenseToken.getWarnUserAfter()) &&
				licenseToken.hasLicenseInfo();

		// granted is true only when a token exists, the last attempt came after its refresh-after
		// instant, its warn-user instant has passed and it has license info. For example,
		// refresh-after 10:00, attempt 10:05 and warn-user 10:03 give true when checked at 10:06.
		// The duration is negative once the token has expired and zero when there is no token.
		Duration timeUntilExpiry;
		if (licenseToken != null) {
			timeUntilExpiry = Duration.between(Instant.now(), licenseToken.getExpiresAt());
		} else {
			timeUntilExpiry = Duration.ZERO;
		}

		return new LicenseState(granted, timeUntilExpiry, failedInstallCount);
	}

	public boolean isContactDetailsNeeded() {
		LicenseToken token = licenseStore.loadToken();
		return token != null && token.isContactDetailsNeeded();
	}

	public String getFirstName() {
		LicenseToken licenseToken = licenseStore.loadToken();
		return licenseToken != null ? licenseToken.getFirstName() : "";
	}

	public String getLastName() {
		LicenseToken licenseToken = licenseStore.loadToken();
		return licenseToken != null ? licenseToken.getLastName() : "";
	}

	public void activateLicense(String email, String licenseId, String signature) throws
			LicenseServerException, IOException {
		ActivationRequest request = new
				ActivationRequest(email, licenseId, signature);
		// Activation uses a new client rather than the one held in the field. If activation
		// throws, the exception propagates and the refresh is skipped.
		new LicenseServerClient().activate(request);
		this.refresh();
	}
}
