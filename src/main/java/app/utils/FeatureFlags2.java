/*
 * Decides which licence is in force and whether a feature may be used, and holds the program's
 * name, version and a small properties file of start-up state. Feature checks go through
 * current(), which reuses the result of resolveLicense for up to two seconds; reload() drops that
 * cache and fires the ChangeEvents listeners. The start-up state is loaded lazily by state() under
 * stateLock into static fields. Flag setters change it only in memory; saveState writes it,
 * followed by every registered saver. Shutdown hooks run once, newest first, from releaseResources
 * or from a JVM hook installed with the first hook, and then the state is saved.
 */
package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.access.Session;
import t3.common.license.AccessManagerLicense;
import t3.common.license.AccountLicense;
import t3.common.license.License;
import t3.common.license.LicenseReader;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseStore;
import t3.common.license.LicenseToken;
import t3.common.license.LicenseVisitor;
import t3.common.license.subscription.SubscriptionLicense;
import t3.common.licensing.keys.LicenseKeyParser;

/**
 * The program-wide feature and licence gate, and the program's identity and start-up state.
 * <p>
 * The licence in force is, in order: the access-manager session (when that sign-in is switched
 * on), a valid account licence, a running trial or subscription, a valid legacy licence; else
 * the first of these that exists, else none. A feature is available only while that licence is
 * active and grants an edition that includes the feature. Nothing else (setting, property,
 * date) makes a feature or the licence available; statuses are computed against the current
 * time whenever they are asked for.
 */
public final class FeatureFlags2 {

	/**
	 * Returned by every name getter and used in refusal messages and in the full application name.
	 */
	private static final String PRODUCT_NAME = "Desktop Client";
	private static final String STATE_FILE = "app_state.properties";
	/**
	 * current() reuses a licence resolved at most 2000 ms ago. A change to the stored licences
	 * therefore shows within about two seconds, or at once after reload().
	 */
	private static final long LICENSE_CACHE_MILLIS = 2000;

	/**
	 * Keys of the state file. lastVersion is written by saveState and read back as StartupState's
	 * previous version; the boolean flags are stored only as "true" and are removed when cleared.
	 */
	private static final String KEY_LAST_VERSION = "lastVersion";
	private static final String KEY_RESET_REQUESTED = "resetRequested";
	private static final String KEY_PENDING_SETUP = "pendingSetup";
	private static final String KEY_SETUP_SKIPPED = "setupSkipped";
	private static final String KEY_PENDING_LICENSE = "pendingLicense";
	private static final String KEY_LICENSE_FILE = "licenseFile";

	/**
	 * The class has no instance fields, so every instance method reads static state; the instance
	 * only serves callers that need an object, such as getEditionInfo.
	 */
	private static final FeatureFlags2 INSTANCE = new FeatureFlags2();
	private static final BuildInfo BUILD_INFO = new BuildInfo();
	private static final ChangeEvents CHANGE_EVENTS = new ChangeEvents();

	/**
	 * Copy-on-write lists let hooks and savers be added from any thread while saveState or
	 * releaseResources iterates over a snapshot.
	 */
	private static final List<Runnable> shutdownHooks = new CopyOnWriteArrayList<>();
	private static final List<Runnable> savers = new CopyOnWriteArrayList<>();
	/**
	 * jvmHookInstalled keeps the JVM shutdown thread to one. released makes the hooks run once
	 * even when both an explicit call and that thread reach releaseResources.
	 */
	private static final AtomicBoolean jvmHookInstalled = new AtomicBoolean();
	private static final AtomicBoolean released = new AtomicBoolean();

	/**
	 * Guards state, settingsLoaded and startupState, which state() fills together.
	 */
	private static final Object stateLock = new Object();
	private static Properties state;
	private static boolean settingsLoaded;
	private static StartupState startupState;

	/**
	 * Read and written without a lock; volatile makes a licence resolved on one thread visible to
	 * the others. Two threads that find the cache expired at the same moment may both resolve, and
	 * the later write wins.
	 */
	private static volatile License cachedLicense;
	private static volatile long cachedAt;

	private FeatureFlags2() {
	}

	public static FeatureFlags2 getInstance() {
		return INSTANCE;
	}

	/** Same as {@link #getInstance()}. */
	public static FeatureFlags2 instance() {
		return INSTANCE;
	}

	/**
	 * Loads the start-up state; called first thing at start.
	 */
	public static void init() {
		// Forces the state file to be read now; afterwards state() returns what was read here for
		// the rest of the run.
		state();
	}

	// ------------------------------------------------------------------ identity

	public static String getProductName() {
		return PRODUCT_NAME;
	}

	/** Same as {@link #getProductName()}. */
	public static String productName() {
		return PRODUCT_NAME;
	}

	/** Same as {@link #getProductName()}. */
	public static String getName() {
		return PRODUCT_NAME;
	}

	/** Same as {@link #getProductName()}; the name the windowing system shows. */
	public static String getAppName() {
		return PRODUCT_NAME;
	}

	/** Same as {@link #getProductName()}. */
	public static String appName() {
		return PRODUCT_NAME;
	}

	/**
	 * The AI provider chosen in the AI settings; no choice counts as Azure, as when the provider's
	 * key is checked.
	 */
	public static t3.utils.connman.ai.AiProvider getProviderSettings() {
		t3.utils.connman.ai.AiProvider provider = t3.utils.ad.store.AiSettings.getInstance().getAiHelperModel();
		return provider != null ? provider : t3.utils.connman.ai.AiProvider.AZUREAI;
	}

	/** The product that bundles the MongoDB tools and shell: this one. */
	public static String bundledProductName() {
		return PRODUCT_NAME;
	}

	/** What the MongoDB tools in use are configured for: this product. */
	public static String getToolsLocation() {
		return PRODUCT_NAME;
	}

	public static String getVersion() {
		return BUILD_INFO.getVersionString();
	}

	public static BuildInfo getBuildInfo() {
		return BUILD_INFO;
	}

	/** Same as {@link #getBuildInfo()}. */
	public static BuildInfo getAppInfo() {
		return BUILD_INFO;
	}

	/**
	 * Adds the program's window images (taken from a shell that has them) to the list.
	 */
	public static void addAppImages(List<? super Image> images) {
		// Display.getCurrent is null on a thread without a display, so off the UI thread nothing
		// is added.
		Display display = Display.getCurrent();
		if (display == null || images == null) {
			return;
		}
		// Takes the images of the first undisposed shell that has any and stops, so images from at
		// most one shell are added. If no shell has images, the list is left unchanged.
		for (Shell shell : display.getShells()) {
			Image[] shellImages = shell.isDisposed() ? null : shell.getImages();
			if (shellImages != null && shellImages.length > 0) {
				images.addAll(Arrays.asList(shellImages));
				return;
			}
		}
	}

	/** Debug mode (managed display, debug state file); off in this build. */
	public static boolean isDebugMode() {
		return false;
	}

	/** Development mode (short licence refresh period, detailed verification errors); off. */
	public static boolean isDevelopmentMode() {
		return false;
	}

	/** Whether the sign-in callback trusts pages served from localhost; off. */
	public static boolean isLocalhostAllowed() {
		return false;
	}

	// ------------------------------------------------------------------ licence in force

	/**
	 * The licence in force (see the class comment); never null.
	 */
	public static License current() {
		// Reads the volatile field once, so the null test and the returned value refer to the same
		// licence.
		License license = cachedLicense;
		// Example: a licence resolved at t=10000 ms is reused by a call at 11500 and re-resolved
		// by a call at 12001. cachedAt is stamped after resolving, so the window starts when
		// resolution finished.
		if (license == null || System.currentTimeMillis() - cachedAt > LICENSE_CACHE_MILLIS) {
			license = resolveLicense();
			cachedLicense = license;
			cachedAt = System.currentTimeMillis();
		}
		return license;
	}

	/** Same as {@link #current()}. */
	public static License getLicense() {
		return current();
	}

	/** Same as {@link #current()}. */
	public static License getActiveLicense() {
		return current();
	}

	/**
	 * The licence in force; {@link License#isNone()} tells that there is none.
	 */
	public static License getLicenseType() {
		return current();
	}

	/**
	 * The licence in force, whose {@link License#getStatus()} tells why it may not be used.
	 */
	public static License getLicenseService() {
		return current();
	}

	/**
	 * The running trial granted by the licence issuer, or {@link License#NO_LICENSE}.
	 */
	public static License getTrialLicense() {
		License pending = new LicenseReader().readPendingLicense();
		return pending.isTrial() ? pending : License.NO_LICENSE;
	}

	public static ProductInfo getProductInfo() {
		return new ProductInfo(current());
	}

	/**
	 * The current user as notifications see them: the licence in force and the program's version.
	 */
	public static t3.utils.connman.model.ConnectionInfo getConnectionInfo() {
		return t3.utils.connman.model.ConnectionInfo.of(current(), getVersion());
	}

	/**
	 * The edition of the licence in force while it is active, else FREE.
	 */
	public static Edition getEdition() {
		License license = current();
		return license.isActive() ? license.getPrimaryEdition() : Edition.FREE;
	}

	/** The edition information: see {@link #isRestricted()}. */
	public static FeatureFlags2 getEditionInfo() {
		return INSTANCE;
	}

	/**
	 * True when the licence in force may be used now.
	 */
	public static boolean isActivationComplete() {
		return current().isActive();
	}

	/**
	 * Re-reads the licence in force and tells the listeners.
	 */
	public static void reload() {
		// Clearing the cache makes the following current() resolve anew, so listeners fired next
		// see the new licence on their first call.
		cachedLicense = null;
		current();
		CHANGE_EVENTS.fire();
	}

	/** Same as {@link #reload()}. */
	public static void reloadFeatures() {
		reload();
	}

	/**
	 * Called after a licence was activated: re-reads the licence in force.
	 */
	public static void onActivated() {
		reload();
	}

	/**
	 * Called after the user signed out to activate again: forgets the stored usage token and
	 * re-reads the licence in force.
	 */
	public static void resetActivation() {
		// A failure to clear the token is logged, and the licence is re-read anyway.
		try {
			LicenseStore.getInstance().saveToken(null);
		} catch (RuntimeException e) {
			Logger.error(e, "Could not clear the usage token");
		}
		reload();
	}

	/**
	 * Listeners told whenever the licence in force is re-read.
	 */
	public static ChangeEvents licenseChangeEvents() {
		return CHANGE_EVENTS;
	}

	/**
	 * Example: an expired account licence, no pending licence and an active legacy licence yield
	 * the legacy one. If the legacy licence were expired too, the final loop would return the
	 * expired account licence, the first that is not none, so its status can tell the user why
	 * nothing is usable.
	 */
	private static License resolveLicense() {
		if (FeatureFlags.ACCESS_MANAGER.isEnabled()) {
			try {
				License session = Session.getInstance().getUserInfo();
				// instanceof is false for null and for any other licence type, so in both cases
				// the chain continues with the stored licences.
				if (session instanceof AccessManagerLicense) {
					return session;
				}
			} catch (RuntimeException e) {
				// A failing session is logged and treated as no session, so the account, pending
				// and legacy licences are still tried.
				Logger.error(e, "Could not read the access manager session");
			}
		}
		License account = accountLicense();
		if (account.isActive()) {
			return account;
		}
		// One reader supplies both the pending trial or subscription licence and the legacy
		// licence.
		LicenseReader reader = new LicenseReader();
		License pending = reader.readPendingLicense();
		if (pending.isActive()) {
			return pending;
		}
		License legacy = reader.readCurrentLicense();
		if (legacy.isActive()) {
			return legacy;
		}
		for (License candidate : List.of(account, pending, legacy)) {
			if (!candidate.isNone()) {
				return candidate;
			}
		}
		return License.NO_LICENSE;
	}

	/**
	 * The licence of the stored, verified usage token, or none.
	 */
	private static License accountLicense() {
		try {
			LicenseToken token = LicenseStore.getInstance().loadToken();
			// A missing token, or one without licence information, counts as no account licence.
			if (token != null && token.hasLicenseInfo()) {
				return new AccountLicense(token);
			}
		} catch (Exception e) {
			Logger.error(e, "Could not read the account license");
		}
		return License.NO_LICENSE;
	}

	// ------------------------------------------------------------------ feature gate

	/**
	 * True when the licence in force is active and grants an edition that includes the feature.
	 * A licence that forces the read-only lock always has the lock on.
	 */
	public static boolean isAvailable(Feature feature) {
		// A null feature is never available.
		if (feature == null) {
			return false;
		}
		License license = current();
		// Tested before the active check. This is the only case in which an inactive licence makes
		// a feature available.
		if (feature == Feature.READ_ONLY_LOCK && license.isReadOnlyLocked()) {
			return true;
		}
		if (!license.isActive()) {
			return false;
		}
		// Example: for SQL_QUERY the required edition is PRO. The loop returns true as soon as one
		// granted edition's includes(PRO) is true, and false when the licence grants no editions.
		Edition required = feature.minimumEnablingEdition();
		for (Edition edition : license.getEditions()) {
			if (edition.includes(required)) {
				return true;
			}
		}
		return false;
	}

	/** Same as {@link #isAvailable(Feature)}. */
	public static boolean isEnabled(Feature feature) {
		return isAvailable(feature);
	}

	/** Same as {@link #isAvailable(Feature)}. */
	public static boolean hasFeature(Feature feature) {
		return isAvailable(feature);
	}

	/** Same as {@link #isAvailable(Feature)}. */
	public static boolean isFeatureOn(Feature feature) {
		return isAvailable(feature);
	}

	/** Same as {@link #isAvailable(Feature)}. */
	public static boolean isFeatureVisible(Feature feature) {
		return isAvailable(feature);
	}

	/**
	 * Like {@link #isAvailable(Feature)}, but when the feature is not available the user is told
	 * which edition it needs.
	 */
	public static boolean requireFeature(Shell shell, Feature feature) {
		if (isAvailable(feature)) {
			return true;
		}
		// Refusal is reported through a dialog, and the caller still gets false.
		showNotAvailable(shell, feature);
		return false;
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean ensureFeature(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean checkFeature(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean checkAccess(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean checkAvailable(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean checkEnabled(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean requireEnabled(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean isAvailable(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean isEnabled(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean isFeatureAvailable(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean isFeatureEnabled(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	/** Same as {@link #requireFeature(Shell, Feature)}. */
	public static boolean isAllowed(Shell shell, Feature feature) {
		return requireFeature(shell, feature);
	}

	private static void showNotAvailable(Shell shell, Feature feature) {
		// With no shell, a disposed shell or a null feature the refusal stays silent, and
		// requireFeature still returns false.
		if (shell == null || shell.isDisposed() || feature == null) {
			return;
		}
		// The licence is read again here to choose the wording.
		License license = current();
		String featureName = feature.getDisplayName();
		String edition = feature.minimumEnablingEdition().displayString();
		String message;
		// An active licence only grants editions too low for the feature, so the message names the
		// needed edition and the primary edition granted. An inactive licence gets its status
		// title instead, which says why it cannot be used.
		if (license.isActive()) {
			message = featureName + " is available from the " + edition + " edition of " + PRODUCT_NAME
					+ ". Your license includes the " + license.getPrimaryEdition().displayString() + " edition.";
		} else {
			message = featureName + " needs an active license for the " + edition + " edition of " + PRODUCT_NAME
					+ " or higher. " + license.getStatus().getTitle() + ".";
		}
		Runnable show = () -> {
			// Checked again because the shell may be disposed between the first check and the
			// moment the UI thread runs this.
			if (!shell.isDisposed()) {
				MessageDialog.openInformation(shell, edition + " edition required", message);
			}
		};
		Display display = shell.getDisplay();
		// SWT widgets may be touched only on their display's thread. On that thread the dialog
		// opens at once; elsewhere syncExec runs it there, and the caller waits until the modal
		// dialog closes.
		if (display.getThread() == Thread.currentThread()) {
			show.run();
		} else {
			display.syncExec(show);
		}
	}

	// ------------------------------------------------------------------ edition information

	/** True when the program runs in its reduced flavour, where updates are not offered. */
	public boolean isRestricted() {
		return FeatureFlags.ROBO.isEnabled();
	}

	/** True when the licence in force does not include the AI helper. */
	public boolean isAiHelperRestricted() {
		return !isAvailable(Feature.AI_HELPER);
	}

	/**
	 * True when the AI helper shows answers as rich text (code actions on their code blocks): with
	 * AI Helper Plus on, whose agent answers in markdown; otherwise an answer is one query block.
	 */
	public boolean isRichRenderingEnabled() {
		return t3.eldanex.gui.chatGPT.AiHelperUtils.isAiHelperPlusEnabled();
	}

	/** No edition of this program removes the global toolbar. */
	public boolean isGlobalToolbarDisabled() {
		return false;
	}

	/** True when the licence in force may be used now. */
	public boolean isLicensed() {
		return current().isActive();
	}

	/** True when the issuer's trial has ended. */
	public boolean isTrialExpired() {
		// Reads the pending licence directly rather than through current(), so this answers even
		// while another licence is in force. A pending licence that is not a SubscriptionLicense
		// counts as not expired.
		License pending = new LicenseReader().readPendingLicense();
		return pending instanceof SubscriptionLicense && ((SubscriptionLicense) pending).isTrialSubscription()
				&& ((SubscriptionLicense) pending).hasEnded();
	}

	// ------------------------------------------------------------------ start-up state

	/**
	 * What the previous start left behind.
	 */
	public static StartupState getStartupState() {
		synchronized (stateLock) {
			// Called first so that the fields are filled even if init() never ran.
			state();
			return startupState;
		}
	}

	/**
	 * True when a saved start-up state was found at start.
	 */
	public static boolean isSettingsLoaded() {
		synchronized (stateLock) {
			state();
			return settingsLoaded;
		}
	}

	public static boolean isResetRequested() {
		return flag(KEY_RESET_REQUESTED);
	}

	public static void setResetRequested(boolean requested) {
		setFlag(KEY_RESET_REQUESTED, requested);
	}

	/** True when the installation left a set-up step to finish. */
	public static boolean isPendingSetup() {
		return flag(KEY_PENDING_SETUP);
	}

	/** True when the installation asked to skip its set-up steps. */
	public static boolean isSetupSkipped() {
		return flag(KEY_SETUP_SKIPPED);
	}

	public static void completeSetup() {
		setFlag(KEY_PENDING_SETUP, false);
		// Saved at once, so the cleared flag reaches the file now instead of waiting for shutdown.
		saveState();
	}

	/** True when the installation left a licence file to import. */
	public static boolean isPendingLicense() {
		return flag(KEY_PENDING_LICENSE);
	}

	/**
	 * The licence file named by the installation, or null.
	 */
	public static String getLicenseFile() {
		synchronized (stateLock) {
			String file = state().getProperty(KEY_LICENSE_FILE);
			// Blank and missing values both give null; other values are trimmed, so " x.lic "
			// becomes "x.lic".
			return file == null || file.isBlank() ? null : file.trim();
		}
	}

	/**
	 * Imports the licence file named by the installation. Its key is stored only if it verifies,
	 * and it is verified again whenever it is read.
	 */
	public static void completeLicense() {
		String file = getLicenseFile();
		if (file != null) {
			try {
				String text = Files.readString(Path.of(file), StandardCharsets.UTF_8);
				new LicenseReader().storeKey(LicenseKeyParser.parse(text));
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Could not import the license file {}", file);
			}
		}
		setFlag(KEY_PENDING_LICENSE, false);
		saveState();
		// Lets listeners see a newly stored key straight away instead of after the cache expires.
		reload();
	}

	/**
	 * Adds a store that is written whenever the state is saved.
	 */
	public static void register(Runnable saver) {
		if (saver != null) {
			savers.add(saver);
		}
	}

	/**
	 * Writes the start-up state (with this version as the last one run) and every registered
	 * store.
	 */
	public static void saveState() {
		synchronized (stateLock) {
			Properties properties = state();
			// Stamping this version means the next start reports it as the previous version and is
			// no longer a first run.
			properties.setProperty(KEY_LAST_VERSION, getVersion());
			Path file = AppPaths.resolve(STATE_FILE);
			// newOutputStream creates or truncates the file. A failure is logged, and the savers
			// still run.
			try (OutputStream out = Files.newOutputStream(file)) {
				properties.store(out, "Start-up state");
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Could not save the start-up state to {}", file);
			}
		}
		// Savers run after the lock is released, so a slow store does not block other threads
		// reading flags. Each saver runs even if an earlier one threw.
		for (Runnable saver : savers) {
			try {
				saver.run();
			} catch (RuntimeException e) {
				Logger.error(e, "Could not save a store");
			}
		}
	}

	/**
	 * Adds work to do when the program ends, in {@link #releaseResources()} or, failing that,
	 * when the JVM shuts down.
	 */
	public static void addShutdownHook(Runnable hook) {
		if (hook == null) {
			return;
		}
		shutdownHooks.add(hook);
		// compareAndSet lets only the first added hook install the JVM shutdown thread, however
		// many hooks are added and from whichever threads.
		if (jvmHookInstalled.compareAndSet(false, true)) {
			Runtime.getRuntime().addShutdownHook(new Thread(FeatureFlags2::releaseResources, "Shutdown hooks"));
		}
	}

	/**
	 * Runs the shutdown work once, the latest added first, then saves the state.
	 */
	public static void releaseResources() {
		// Whichever comes first, an explicit call or the JVM shutdown thread, runs the hooks; the
		// other returns at once.
		if (!released.compareAndSet(false, true)) {
			return;
		}
		// Copying and then reversing makes the order newest first: hooks added as A, B, C run as
		// C, B, A.
		List<Runnable> hooks = new ArrayList<>(shutdownHooks);
		Collections.reverse(hooks);
		for (Runnable hook : hooks) {
			try {
				hook.run();
			} catch (RuntimeException e) {
				Logger.error(e, "A shutdown hook failed");
			}
		}
		// Saving comes after the hooks, so state and stores changed by a hook are written too.
		saveState();
	}

	private static boolean flag(String key) {
		synchronized (stateLock) {
			// A missing key reads as false. Boolean.parseBoolean gives true only for "true",
			// ignoring case.
			return Boolean.parseBoolean(state().getProperty(key, "false"));
		}
	}

	private static void setFlag(String key, boolean value) {
		synchronized (stateLock) {
			// A cleared flag is removed rather than stored as "false", so the file holds only the
			// flags that are on.
			if (value) {
				state().setProperty(key, "true");
			} else {
				state().remove(key);
			}
		}
	}

	private static Properties state() {
		synchronized (stateLock) {
			// Loaded once per process. Later calls return the same Properties object, which the
			// setters edit in place.
			if (state == null) {
				Properties properties = new Properties();
				Path file = AppPaths.resolve(STATE_FILE);
				// With no file, settingsLoaded stays false and the state is empty, which makes
				// StartupState a first run. A read failure is logged and also leaves
				// settingsLoaded false.
				if (Files.isRegularFile(file)) {
					try (InputStream in = Files.newInputStream(file)) {
						properties.load(in);
						settingsLoaded = true;
					} catch (IOException | RuntimeException e) {
						Logger.error(e, "Could not read the start-up state from {}", file);
					}
				}
				state = properties;
				// Fixed here from the file's lastVersion and never recomputed, so it keeps the
				// previous run's version even after saveState stamps the current one.
				startupState = new StartupState(properties.getProperty(KEY_LAST_VERSION));
			}
			return state;
		}
	}

	// ------------------------------------------------------------------ value types

	/**
	 * What the previous start left behind.
	 */
	public static final class StartupState {

		private final String previousVersion;

		StartupState(String previousVersion) {
			// A blank version counts as missing, so an empty lastVersion entry still means a first
			// run.
			this.previousVersion = previousVersion == null || previousVersion.isBlank() ? null : previousVersion;
		}

		/** True when the program has not run before. */
		public boolean isFirstRun() {
			return previousVersion == null;
		}

		/** The version that ran last, or null on the first run. */
		public String getPreviousVersion() {
			return previousVersion;
		}
	}

	/**
	 * The version of this build.
	 */
	public static final class BuildInfo {

		private final String version;

		BuildInfo() {
			// Package.getImplementationVersion comes from the jar manifest and is null when none
			// is set. A missing or blank value falls back to "1.0.0".
			String implementation = FeatureFlags2.class.getPackage().getImplementationVersion();
			this.version = implementation == null || implementation.isBlank() ? "1.0.0" : implementation;
		}

		public String getVersion() {
			return version;
		}

		public String getVersionString() {
			return version;
		}
	}

	/**
	 * The product and the licence it runs under.
	 */
	public static final class ProductInfo {

		private final License license;

		/**
		 * Keeps the licence given at creation, so a ProductInfo does not follow later reloads.
		 */
		ProductInfo(License license) {
			this.license = license;
		}

		public License getLicense() {
			return license;
		}

		public LicenseStatus getStatus() {
			return license.getStatus();
		}

		public <R> R accept(LicenseVisitor<R> visitor) {
			return license.accept(visitor);
		}

		public ProductDetails getProductDetails() {
			return new ProductDetails();
		}
	}

	/**
	 * The product's names.
	 */
	public static final class ProductDetails {

		ProductDetails() {
		}

		/** The full name, e.g. for the installation id. */
		public String getFullAppName() {
			return PRODUCT_NAME + " for MongoDB";
		}
	}

	/**
	 * Listeners told when the licence in force is re-read. They run on the thread that re-read
	 * it (the UI thread for activation and refresh).
	 */
	public static final class ChangeEvents {

		/**
		 * Copy-on-write lets a listener add or remove listeners while fire iterates; such a change
		 * takes effect from the next fire.
		 */
		private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

		ChangeEvents() {
		}

		public void addListener(Runnable listener) {
			if (listener != null) {
				listeners.add(listener);
			}
		}

		public void removeListener(Runnable listener) {
			listeners.remove(listener);
		}

		void fire() {
			for (Runnable listener : listeners) {
				try {
					listener.run();
				} catch (RuntimeException e) {
					Logger.error(e, "A license change listener failed");
				}
			}
		}
	}
}
