/*
 * Keeps one shared UpdateManager that asks an update server over HTTP and remembers the user's
 * answers. fetchLatestVersion fills latestVersion and downloadUrl, which isOfferDue,
 * downloadUpdates, update and skipThisVersion read later, so a check must run first. The answers
 * live in a Properties object that the constructor loads once and saveState rewrites after each
 * change. Listeners sit in a copy-on-write list, so they may be added or removed while a check is
 * notifying them.
 */
package t3.utils.online.updates;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * Checks for a newer version of the program and keeps the user's answers to update offers
 * (remind later, remind on next start, skip this version) in {@code updates.properties} in the
 * settings folder.
 * <p>
 * The update server is an outside host. Its address comes from the system property
 * {@value #URL_PROPERTY}; without it no check goes over the network. The server answers a GET
 * with plain text: the latest version on the first line and, optionally, the download address of
 * its installer on the second.
 */
public final class UpdateManager {

	/** System property naming the address of the update server. */
	public static final String URL_PROPERTY = "mongoclient.updates.url";

	/** How many times a mandatory update may be put off. */
	static final int MAX_REMINDERS = 3;

	private static final String STATE_FILE = "updates.properties";

	/**
	 * Keys of the state file: the skipped version, the reminders left, the instant before which no
	 * offer is made, the pid of the run told to wait for the next start, and the installer path.
	 */
	private static final String KEY_SKIPPED = "skippedVersion";
	private static final String KEY_REMIND_COUNT = "remindMeLaterCount";
	private static final String KEY_REMIND_AFTER = "remindAfter";
	private static final String KEY_REMIND_ON_START = "remindOnNextStart";
	private static final String KEY_SCHEDULED = "scheduledInstaller";

	private static final UpdateManager INSTANCE = new UpdateManager();

	private final Properties state = new Properties();

	private final CopyOnWriteArrayList<Consumer<String>> listeners = new CopyOnWriteArrayList<>();

	/**
	 * These three fields are volatile because downloads may run on their own thread and manual
	 * checks on any thread.
	 */
	private volatile String latestVersion;

	private volatile String downloadUrl;

	/**
	 * Set only by a successful download; it stays in memory until scheduleUpdate writes it to the
	 * state.
	 */
	private volatile Path downloadedInstaller;

	private UpdateManager() {
		// A missing or unreadable file leaves the state empty: no skipped version, no reminder and
		// the full count of reminders.
		Path file = AppPaths.resolve(STATE_FILE);
		if (Files.isRegularFile(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				state.load(in);
			} catch (IOException e) {
				Logger.warn(e, "Could not read {}", file);
			}
		}
	}

	public static UpdateManager getInstance() {
		return INSTANCE;
	}

	/** Called with the new version each time a check finds one that should be offered. */
	public void addUpdateListener(Consumer<String> listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	public void removeUpdateListener(Consumer<String> listener) {
		listeners.remove(listener);
	}

	/** The address of the update server, or null when none is configured. */
	public String getUpdateUrl() {
		String url = System.getProperty(URL_PROPERTY);
		// A blank property counts as unset; otherwise the address is trimmed.
		return url == null || url.isBlank() ? null : url.trim();
	}

	/**
	 * The automatic check: asks the update server for the latest version and tells the listeners
	 * when it is newer, not skipped and not put off. Does nothing without an update server.
	 */
	public void checkForUpdates() {
		String version = fetchLatestVersion();
		if (version != null && isOfferDue(version)) {
			listeners.forEach(listener -> listener.accept(version));
		}
	}

	/**
	 * The check the user asked for from the menu: like {@link #checkForUpdates()}, but it ignores
	 * skipped versions and reminders and always tells the user the result. May be called from any
	 * thread; the message is shown on the UI thread.
	 */
	public void performManualUpdateCheck() {
		String title = "Check for updates";
		// Unlike checkForUpdates, this reports a missing server to the user instead of passing
		// silently.
		if (getUpdateUrl() == null) {
			showMessage(title, "No update server is configured (system property " + URL_PROPERTY + ").");
			return;
		}
		String version = fetchLatestVersion();
		if (version == null) {
			showMessage(title, "The update server could not be reached. Please try again later.");
		} else if (isNewer(version, FeatureFlags2.getVersion())) {
			listeners.forEach(listener -> listener.accept(version));
			showMessage(title, "Version " + version + " of " + FeatureFlags2.getProductName() + " is available. "
					+ "You are running version " + FeatureFlags2.getVersion() + ".");
		} else {
			showMessage(title, FeatureFlags2.getProductName() + " is up to date (version " + FeatureFlags2.getVersion() + ").");
		}
	}

	/** The latest version the last check found, or null. */
	public String getLatestVersion() {
		return latestVersion;
	}

	/**
	 * Downloads the installer of the latest version into the {@code updates} folder of the settings
	 * folder.
	 *
	 * @param applicationId the id of this application at the update server
	 * @param installerArgs arguments to start the installer with later
	 * @param blocking      true to download on the calling thread, false to use a background
	 *                      thread
	 * @param trigger       who asked for the download
	 */
	public void downloadUpdates(String applicationId, String[] installerArgs, boolean blocking, UpdateTrigger trigger) {
		Runnable download = () -> {
			// The address is read when the download runs, so it comes from the last check before
			// that moment.
			String url = downloadUrl;
			if (url == null) {
				Logger.info("No installer address known for application {} ({})", applicationId, trigger);
				return;
			}
			try {
				Path folder = AppPaths.resolve("updates");
				Files.createDirectories(folder);
				// The file name is the text after the last slash; for example, a path ending in
				// /dl/a.exe gives a.exe, and a path ending in a slash is saved as installer.
				String name = url.substring(url.lastIndexOf('/') + 1);
				Path target = folder.resolve(name.isBlank() ? "installer" : name);
				HttpResponse<InputStream> response = client().send(HttpRequest.newBuilder(URI.create(url)).GET().build(),
						HttpResponse.BodyHandlers.ofInputStream());
				// Any status outside 200 to 299 is logged as a failure, and downloadedInstaller is
				// left as it was.
				if (response.statusCode() / 100 != 2) {
					throw new IOException("HTTP " + response.statusCode());
				}
				try (InputStream in = response.body()) {
					Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
				}
				downloadedInstaller = target;
				Logger.info("Downloaded update {} to {}", latestVersion, target);
			} catch (IOException | RuntimeException e) {
				Logger.warn(e, "Could not download the update from {}", url);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		};
		if (blocking) {
			download.run();
		} else {
			// A daemon thread does not keep the program running if it exits in the middle of a
			// download.
			Thread thread = new Thread(download, "UpdateDownload");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** Marks the downloaded installer to be run at the next start. */
	public void scheduleUpdate() {
		if (downloadedInstaller != null) {
			state.setProperty(KEY_SCHEDULED, downloadedInstaller.toString());
			saveState();
		}
	}

	/** The installer scheduled by {@link #scheduleUpdate()}, or null. */
	public Path getScheduledInstaller() {
		String path = state.getProperty(KEY_SCHEDULED);
		return path == null ? null : Path.of(path);
	}

	/**
	 * Starts the downloaded installer, or opens the download address when nothing was downloaded.
	 */
	public void update() {
		// A download from this run takes precedence over one scheduled in an earlier run. The
		// schedule is cleared before launch, so a later call does not pick it up again.
		Path installer = downloadedInstaller != null ? downloadedInstaller : getScheduledInstaller();
		if (installer != null && Files.isRegularFile(installer)) {
			state.remove(KEY_SCHEDULED);
			saveState();
			Program.launch(installer.toString());
		} else if (downloadUrl != null) {
			Program.launch(downloadUrl);
		} else {
			Logger.info("No update to install");
		}
	}

	/**
	 * Puts the offer off for a day.
	 *
	 * @param unlimited false to count this against the reminders a mandatory update allows
	 */
	public void remindMeLater(boolean unlimited) {
		if (!unlimited) {
			countReminder();
		}
		// The offer becomes due again one day from now; for example, an offer put off at noon
		// returns at noon the next day. Any pending next-start reminder is dropped, so only this
		// one applies.
		state.setProperty(KEY_REMIND_AFTER, Instant.now().plus(Duration.ofDays(1)).toString());
		state.remove(KEY_REMIND_ON_START);
		saveState();
	}

	/**
	 * Puts the offer off until the program starts again.
	 *
	 * @param unlimited false to count this against the reminders a mandatory update allows
	 */
	public void remindMeOnNextStart(boolean unlimited) {
		if (!unlimited) {
			countReminder();
		}
		// Stores this process's pid. isOfferDue stays quiet while the stored pid matches the
		// current one, and offers again in a later run with a different pid.
		state.setProperty(KEY_REMIND_ON_START, String.valueOf(ProcessHandle.current().pid()));
		saveState();
	}

	/** How many more times a mandatory update may be put off. */
	public int getRemindMeLaterCount() {
		try {
			// Without a stored count the full MAX_REMINDERS of 3 remains, and a stored count that
			// is not a number also reads as 3.
			return Integer.parseInt(state.getProperty(KEY_REMIND_COUNT, String.valueOf(MAX_REMINDERS)));
		} catch (NumberFormatException e) {
			return MAX_REMINDERS;
		}
	}

	/** Stops offering the latest version found. */
	public void skipThisVersion() {
		if (latestVersion != null) {
			state.setProperty(KEY_SKIPPED, latestVersion);
			saveState();
		}
	}

	private void countReminder() {
		// Counts down but never below zero: 3, 2, 1, 0, 0.
		state.setProperty(KEY_REMIND_COUNT, String.valueOf(Math.max(0, getRemindMeLaterCount() - 1)));
	}

	private boolean isOfferDue(String version) {
		// Checks in this order: not newer or skipped, then waiting for another start, then the
		// one-day wait.
		if (!isNewer(version, FeatureFlags2.getVersion()) || version.equals(state.getProperty(KEY_SKIPPED))) {
			return false;
		}
		String onStart = state.getProperty(KEY_REMIND_ON_START);
		if (onStart != null && onStart.equals(String.valueOf(ProcessHandle.current().pid()))) {
			return false;
		}
		String after = state.getProperty(KEY_REMIND_AFTER);
		try {
			// A remindAfter value that cannot be parsed does not block offers; it counts as
			// expired.
			return after == null || Instant.now().isAfter(Instant.parse(after));
		} catch (RuntimeException e) {
			return true;
		}
	}

	/** Asks the update server; null when there is none or it cannot be reached. */
	private String fetchLatestVersion() {
		String url = getUpdateUrl();
		if (url == null) {
			Logger.debug("No update server configured; skipping the update check");
			return null;
		}
		try {
			HttpResponse<String> response = client().send(
					HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20)).GET().build(),
					HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			if (response.statusCode() / 100 != 2) {
				Logger.warn("Update server answered HTTP {}", response.statusCode());
				return null;
			}
			// strip drops whitespace around the body and \R splits on any line break; for example,
			// 2.1.0, a CRLF, then an address gives both the version and the address.
			String[] lines = response.body().strip().split("\\R");
			if (lines.length == 0 || lines[0].isBlank()) {
				return null;
			}
			latestVersion = lines[0].trim();
			// Without a second line the download address is cleared, so an address from an earlier
			// check is not reused.
			downloadUrl = lines.length > 1 && !lines[1].isBlank() ? lines[1].trim() : null;
			return latestVersion;
		} catch (IOException | IllegalArgumentException e) {
			Logger.warn(e, "Could not check for updates at {}", url);
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/** Compares dotted versions number by number; text parts are ignored. */
	static boolean isNewer(String candidate, String current) {
		// Splits on runs of non-digits and compares the numbers in order, counting missing ones as
		// 0. For example, 2.10 against 2.9 compares 10 with 9 and is newer, 1.2 against 1.2.0 is
		// equal, and 2.0-beta against 2.0 is equal because the text part is dropped.
		String[] a = candidate.split("\\D+");
		String[] b = (current == null ? "" : current).split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static HttpClient client() {
		// A new client is built for every request, with a 10-second connect timeout; redirects are
		// followed except from https to http.
		return HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	private void saveState() {
		Path file = AppPaths.resolve(STATE_FILE);
		// The whole Properties set is rewritten each time. A failure is only logged, so the answer
		// then holds for this run only.
		try (OutputStream out = Files.newOutputStream(file)) {
			state.store(out, "Update offers");
		} catch (IOException e) {
			Logger.warn(e, "Could not save {}", file);
		}
	}

	private static void showMessage(String title, String message) {
		Display display = Display.getDefault();
		// Shown through asyncExec, so this works from any thread; the active shell, which may be
		// null, is read when the message is shown.
		display.asyncExec(() -> {
			Shell shell = display.getActiveShell();
			MessageBoxes.showInfo(shell, title, message);
		});
	}
}
