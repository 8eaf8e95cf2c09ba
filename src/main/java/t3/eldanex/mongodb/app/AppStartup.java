/*
 * Boots the desktop client on the calling thread, which becomes the SWT UI thread, then pumps
 * events until the main shell is disposed and tears everything down. run() follows a fixed order:
 * session-state restore and event-dispatcher start run asynchronously and are joined before the
 * steps that need them, while the display, themed shell and main window are built on this thread.
 * Login, license, key-store and encryption prompts all come before the window is shown. Services
 * register their stop actions with FeatureFlags2.addShutdownHook, and runWithEventPumping lets
 * UI-thread callers wait on background work without freezing the window.
 */
package t3.eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.nio.file.Files;
import java.security.Security;
import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.Policy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.errors.reporting.ExceptionReporter;
import t3.common.license.LicenseReader;
import t3.common.license.types.LicenseValidator;
import t3.common.license.subscription.SubscriptionLicense;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.activation.ActivationWizard;
import t3.eldanex.gui.activation2.NoActiveLicenseDialog;
import app.history.DatabaseUpgrader;
import app.history.HistoryCleaner;
import t3.history.config.HistoryFeatures;
import t3.history.store.sqlite.pool.DatabaseFile;
import t3.sessions.impl.SessionProviderImpl;
import t3.task.TaskLauncher;
import app.task.TaskRegistry;
import app.utils.AppPaths;
import app.utils.ConfigLoader;
import app.utils.DateFormatter;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.ListFilter;
import app.utils.NamedThread;
import app.utils.Platform2;
import t3.utils.bundles.BundleCleaner;
import app.utils.connman.ConnectionRegistry;
import t3.utils.connman.util.DateUtils;
import t3.utils.gui.FontFactory;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationMessage;
import t3.utils.gui.dialogs.notifications.NotificationStyle;
import t3.utils.gui.proxy.HelpDispatcher;
import t3.utils.gui.license.notice.LicenseCatalog;
import t3.utils.gui.dialogs.prefs.registry.SchemaPrefetcher;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;
import t3.utils.gui.eula.EulaStore;
import t3.utils.gui.wizard.DialogStyle;
import t3.utils.online.updates.UpdateManager;
import t3.utils.progress.ProgressTracker;
import t3.utils.security.EncryptionTypes;
import t3.utils.services.SessionState;
import t3.utils.store.AppPreferences;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.monitor.ManagedDisplay;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.telemetry.FileTelemetry;
import t3.utils.telemetry.SessionTelemetry;
import t3.utils.typescript.TypeScriptEngine;

public class AppStartup {

	/**
	 * True only while showLoginDialog has its wizard open; it is reset in a finally block, so an
	 * exception from the dialog cannot leave it set.
	 */
	private static boolean modalOpen;

	/**
	 * Created in initializeMainWindow from the main window and disposed in shutdown after the
	 * event loop ends.
	 */
	private static MongoAppContext controller;

	/**
	 * The thread that called run(); the uncaught-exception handler reports only this thread's
	 * failures, and runWithEventPumping offloads work only when called on it.
	 */
	private static Thread mainThread;

	private static Display display;

	private static Shell mainShell;

	private static AppWindow mainWindow;

	/**
	 * Whether setup was already complete when refreshSetupState sampled it; it is not re-read once
	 * setupPerformed is true.
	 */
	private static boolean setupDone;

	/**
	 * Set once refreshSetupState has marked setup complete, so markSetupComplete runs at most once
	 * per process.
	 */
	private static boolean setupPerformed = false;

	private static final int WELCOME_NOTICE_TIMEOUT = 0;

	static {
		// Registers the Bouncy Castle JCE provider when the class loads, before any startup step
		// can request its algorithms.
		Security.addProvider(new BouncyCastleProvider());
	}

	public static void run() {
		// Recorded first so that the uncaught-exception handler and runWithEventPumping can
		// recognise the UI thread.
		mainThread = Thread.currentThread();
		installUncaughtHandler();
		FeatureFlags2.init();
		// Session state loads on a pool thread while the display and shell are built; it is joined
		// below before the state manager clears or starts it.
		final var stateRestore = initializeState();
		startTypeScriptEngine();
		// The engine started just above is stopped through the same hook list that the other
		// services use.
		FeatureFlags2.addShutdownHook(AppStartup::stopTypeScriptEngine);
		configureAppName();
		t3.utils.gui.theming.ThemeState.INSTANCE.setTheme(t3.utils.store.AppPreferences.getInstance().getThemeName());
		// Non-null only in debug mode, where it is later used for the native resource monitor and
		// closed in shutdown.
		final var devHelper = createDisplay();
		t3.utils.gui.theming.ThemeState.INSTANCE.apply(display);
		logDpi(display);
		checkForcedCrash();
		FontFactory.initialize();
		// The main shell has to exist before the login wizard, which is positioned over it, and
		// before the main window is created from it.
		mainShell = new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		t3.utils.security.shell.ShellRegistry.register(mainShell);
		installMcpServer();
		if (FeatureFlags.ACCESS_MANAGER.isEnabled())
		{
			app.session.AccessManagerEndpoints.getInstance().loadEndpoint();
		}
		applyStartupPreferences();
		// Blocks until the session-state restore finishes; startStateManager below clears or
		// starts that state, so it has to be loaded first.
		stateRestore.join();
		setupEventHandlers();
		// When login is still needed, notifications are queued rather than shown until
		// enforceLogin or the login dialog releases them.
		updateBusyState();
		// The event dispatcher starts asynchronously; initializeMainWindow joins this future
		// before it enforces login.
		final var bootstrapTask = startServices();
		startStateManager();
		app.utils.connman.ResourcesInfoStore.INSTANCE.loadSharedResourcesSettings();
		disableWebViewDialog();
		mainWindow = AppWindow.create(mainShell);
		setInstallIdIfMissing();
		// Creates the controller, enforces login and license, unlocks the key store and loads the
		// layout, all before the window is shown.
		initializeMainWindow(bootstrapTask);
		showNativeResourceMonitor(devHelper);
		installErrorHandlers();
		// May end the process if the user declines the encryption upgrade; it runs before the
		// window is shown.
		updateEncryptionIfNeeded();
		mainWindow.show();
		showConnectionManagerOnStartup(mainWindow);
		checkSubscriptionDate();
		startMonitors();
		startUpdateChecks();
		System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");

		startOldBundleCleaner();
		// Elapsed time is measured from MongoClientLauncher.startTime, so it includes work done
		// before run() was called.
		Logger.info("Application startup took " + (System.currentTimeMillis() - MongoClientLauncher.startTime) + "ms");

		startOptionalServices();

		if(FeatureFlags.PUSH_NOTIFICATIONS.isEnabled()) {
			t3.eldanex.gui.notifications.service.NotificationService.start();
		}

		// Returns once the main shell is disposed or the loop throws; shutdown then releases
		// resources.
		runEventLoop();
		shutdown(devHelper);
	}

	private static void installUncaughtHandler() {
		// Every uncaught exception is logged; only those from the UI thread are also passed to the
		// exception reporter.
		Thread.setDefaultUncaughtExceptionHandler(
				(th, ex) -> {
					if (th == mainThread) {
						ExceptionReporter.INSTANCE.handleCaughtException(ex);
					}
					Logger.error(ex, "Uncaught exception on thread {}", th.getName());
				});
	}

	private static void configureAppName() {
		if (Platform2.isWindows()) {
			Display.setAppName(FeatureFlags2.getProductName());
		}
		else {
			Display.setAppName(FeatureFlags2.getAppName());
		}
	}

	private static ManagedDisplay createDisplay() {
		// In debug mode the display is wrapped in a ManagedDisplay so that its event pump and
		// resource monitor can be controlled; the wrapper is returned for later use in shutdown.
		ManagedDisplay devHelper = null;
		if (FeatureFlags2.isDebugMode()) {
			devHelper = new ManagedDisplay();
			display = devHelper.getDisplay();
		}
		else {
			display = new Display();
		}
		// The theme is applied here and then again by run() right after this method returns.
		t3.utils.gui.theming.ThemeState.INSTANCE.apply(display);
		return devHelper;
	}

	private static void checkForcedCrash() {
		// Throws only when the system property 3t.force-crash is exactly "true"; the exception
		// leaves run() before the main shell exists.
		if (StringUtils.isNotBlank(System.getProperty("3t.force-crash")) && System.getProperty("3t.force-crash").equals("true")) {
			throw new RuntimeException("Forced RuntimeException");
		}
	}

	private static void startAccessManager()
	{
		if (FeatureFlags.ACCESS_MANAGER.isEnabled()) app.session.AccessManagerEndpoints.getInstance().loadEndpoint();
	}

	private static void updateBusyState() {
		// needsLogin may save FeatureFlags2 state as a side effect when settings are not loaded
		// yet.
		if (needsLogin()) {
			t3.utils.gui.dialogs.notifications.NotificationDispatcher.INSTANCE.setQueueing(true);
		}
	}

	private static CompletableFuture startServices() {
		// A raw CompletableFuture; run() hands it to initializeMainWindow, which joins it.
		CompletableFuture bootstrapTask = CompletableFuture.runAsync(t3.sharing.dispatch.AppEventDispatcher.INSTANCE::start);
		FeatureFlags2.addShutdownHook(t3.sharing.dispatch.AppEventDispatcher.INSTANCE::onApplicationShutdown);
		return bootstrapTask;
	}

	private static void startStateManager() {
		// Saved session state is cleared before the manager starts, unless the user chose to
		// restore the last session.
		if (!t3.utils.ad.store.UserSettings.getInstance().shouldRestoreSession()) {
			t3.utils.services.SessionState.getInstance().clear();
		}
		t3.utils.services.SessionState.getInstance().start();
		FeatureFlags2.addShutdownHook(t3.utils.services.SessionState.getInstance()::stop);
	}

	private static void updateEncryptionIfNeeded() {
		try {
			// Any exception from the encryption check or its dialog is logged and ends the process
			// with exit code -1.
			checkEncryptionUpgrade(display);
		} catch (Exception e) {
			Logger.error(e, "Unexpected exception while updating the encryption.");
			System.exit(-1);
		}
	}

	private static void startUpdateChecks() {
		t3.utils.services.UpdateChecker.INSTANCE.start();
		// The checker is started before its task is set; the task is
		// UpdateManager.checkForUpdates.
		t3.utils.services.UpdateChecker.INSTANCE.setTask(UpdateManager.getInstance()::checkForUpdates);
		FeatureFlags2.addShutdownHook(t3.utils.services.UpdateChecker.INSTANCE::stop);
	}

	private static void runEventLoop() {
		try {
			// Each pass dispatches one event or sleeps until the next one; disposing the main
			// shell, including from the error handlers, ends the loop.
			while (!mainShell.isDisposed()) {
				pumpOneEvent();
			}
		}
		catch (Throwable t) {
			// A Throwable escaping dispatch ends the loop; it is reported, and run() then goes on
			// to shutdown.
			ExceptionReporter.getInstance().handleCaughtException(t);
		}
	}

	private static void shutdown(ManagedDisplay devHelper) {
		if (FeatureFlags2.isDebugMode() && devHelper != null) {
			devHelper.stopEventPump();
			devHelper.close();
		}

		// Shared resources are released first, then the controller, and the display last, since
		// disposing the display also disposes any remaining shells.
		FeatureFlags2.releaseResources();
		controller.dispose();

		display.dispose();
	}

	/** Opens the Connection Manager over the shown main window when its "Show on startup" is ticked. */
	static void showConnectionManagerOnStartup(AppWindow window) {
		if (AppPreferences.getInstance().isShowOnStartup()) {
			SwtUtils.runLater(window::openConnectionManager);
		}
	}

	private static void startMonitors() {
		// Registered tasks are loaded before the registry and the shared scheduler start; the
		// scheduler is stopped at shutdown.
		TaskRegistry.getInstance().load();
		TaskRegistry.getInstance().start();
		TaskLauncher.scheduler.start();
		FeatureFlags2.addShutdownHook(TaskLauncher.scheduler::stop);
	}

	private static void disableWebViewDialog() {
		if (Platform2.isWindows()) {
			// Set before the main window is created below, so any browser it builds on Windows
			// sees the property.
			System.setProperty("org.eclipse.swt.browser.DisableWebViewUnavailableDialog", "true");
		}
	}

	private static void initializeMainWindow(CompletableFuture bootstrapTask) {
		// The controller wraps the main window, which has to exist already; the config is loaded
		// between the controller's construction and its init().
		controller = new MongoAppContext(mainWindow);
		ConfigLoader.loadConfig();
		controller.init();
		mainWindow.initialize();
		startLocalMcpServer();
		// Login is not enforced until the event dispatcher started in startServices has finished
		// starting.
		bootstrapTask.join();

		enforceLogin();
		// Unlocks the key store and loads the saved connections before the layout is loaded and
		// the registry is shared.
		openKeyStore(mainShell, controller.getConnectionRegistry());
		mainWindow.loadLayout();
		initializeTelemetry();
		// License data is refreshed once now and then again on a timer.
		t3.utils.gui.license.notice.LicenseCatalog.getLicenseSource().refresh();
		t3.utils.gui.license.notice.LicenseCatalog.getLicenseSource().startRefreshTimer();
		final var connections = controller.getConnectionRegistry();
		ConnectionRegistry.register(connections);
		final var sessionProvider = new SessionProviderImpl(connections);
		// Any session change re-activates the main window's shell.
		sessionProvider.setOnChange(() -> mainWindow.activate(AppWindow.getShell()));
		mainWindow.setSessionProvider(sessionProvider);
		Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);

		// All JFace logging goes to Eclipse ILog instead of our logger; divert
		Policy.setLog(
				status -> {
					// ERROR and WARNING statuses are forwarded together with their exception; any
					// other severity falls through the switch and is dropped.
					switch (status.getSeverity()) {
						case IStatus.ERROR:
							Logger.error(status.getException(), status.getMessage());
							break;
						case IStatus.WARNING:
							Logger.warn(status.getException(), status.getMessage());
							break;
					}
				});
	}

	/**
	 * Under the cryptographic key store the settings name, asks for its master password until the store's check (or,
	 * without one, the saved connections' passwords) reads under it, then reads the passwords again; cancelled, they
	 * stay unread and are kept as saved.
	 */
	public static void openKeyStore(Shell shell, ConnectionRegistry connections) {
		String message = "Enter the master password of the cryptographic key store:";
		// Loops only while a private key store is configured; with any other type nothing is asked
		// and no connections are loaded here.
		while (AppPreferences.getInstance().getKeyStoreType() == t3.utils.vault.KeyStoreType.PrivateKeyStore) {
			final var dialog = new app.utils.gui.dialogs.CredentialsDialog(shell, "Master Password", message, "",
					app.utils.connman.AuthMode.CLIENT_CERTIFICATE);
			// Any result other than OK counts as a cancel.
			if (dialog.open() != IDialogConstants.OK_ID) {
				t3.utils.ai.PasswordVault.lock();
				connections.load();
				return;
			}
			final var vault = t3.utils.ai.PasswordVault.fromPassword(dialog.getPasswordChars());
			// The typed password is cleared from the dialog as soon as the vault has been derived
			// from it.
			dialog.clearPassword();
			// The check recorded with the store decides; settings of earlier builds have none, and then the saved
			// passwords do.
			final String check = AppPreferences.getInstance().getKeyStoreCheck();
			// With a stored check, the vault either reads it, in which case connections are loaded
			// and the method returns, or the loop asks again. With no check, the vault is adopted
			// tentatively and kept only if every saved password then reads.
			if (check == null || vault.reads(check)) {
				t3.utils.ai.PasswordVault.setCurrent(vault);
				connections.load();
				if (check != null || !connections.hasUnreadPasswords()) {
					return;
				}
			}
			// Reached after a wrong password; the next dialog shows this message instead of the
			// first one.
			message = "The master password is wrong. Enter the master password of the cryptographic key store:";
		}
	}

	private static void installErrorHandlers() {
		display.setErrorHandler(
				e -> {
					// SWT errors tear down the toolbar and shared resources before reporting;
					// disposing the shell then ends the event loop.
					mainWindow.getPresenter().getMainPanel().getToolbar().dispose();
					FeatureFlags2.releaseResources();
					ExceptionReporter.getInstance().handleCaughtException(e);
					AppWindow.getShell().dispose();
				});
		display.setRuntimeExceptionHandler(
				e -> {
					ExceptionReporter.getInstance().handleCaughtException(e);
					// Runtime exceptions mark the window fatal before its shell is disposed, which
					// also ends the event loop.
					mainWindow.setFatal(true);
					AppWindow.getShell().dispose();
				});
	}

	private static void installMcpServer() {
		if (shouldInstallMcp()) {
			try {
				// Installation failures are only logged; startup continues without the MCP bundle.
				final var platform = app.mcp.installer.Platform2.detectPlatformId();
				final var installer = new app.mcp.installer.McpBundleInstaller(platform);
				installer.install();
			} catch (final Exception e) {
				Logger.error(e, "Mongo MCP server installation failed: {}", e.getMessage());
			}
		}
	}

	private static void startLocalMcpServer() {
		if (t3.eldanex.gui.chatGPT.AiHelperUtils.isMcpServerEnabled()) {
			// Started on its own thread so that a slow or failing server start does not hold up
			// window initialisation.
			new NamedThread(() -> {
				try {
					if (app.mcp.server.McpServerManager.getInstance().start()) {
						Logger.info("Local MCP server started on {}", app.mcp.server.McpServerManager.getInstance().getEndpoint());
					}
				} catch (final Exception e) {
					Logger.error(e, "Failed to start local MCP server");
				}
			}, "MCP-Server-Startup").start();
		}
	}

	private static boolean shouldInstallMcp() {
		// Installs only when the AI helper is enabled and the machine is either aarch64 or
		// Windows.
		return app.mcp.installer.McpBundleInstaller.isAiHelperEnabled() && (Platform2.isAarch64() || Platform2.isWindows());
	}

	private static void showNativeResourceMonitor(ManagedDisplay devHelper) {
		// Requires debug mode, a ManagedDisplay and the showSwtNativeResourceMonitor system
		// property; the monitor is filtered to the t3. prefix.
		if (FeatureFlags2.isDebugMode()
				&& devHelper != null
				&& System.getProperty("showSwtNativeResourceMonitor") != null) {
			SwtUtils.runSafely(() -> devHelper.showMonitor(AppWindow.getShell(), Collections.singleton("t3.")));
		}
	}

	private static void setupEventHandlers() {
		t3.sharing.shares.ShareCache.INSTANCE.setupEventHandler();
		t3.sharing.shares.ShareEventManager.INSTANCE.setupEventHandler();
		t3.sharing.ShareEventHandler.INSTANCE.setupEventHandler();
		app.sharing.invites.InvitationManager.INSTANCE.setupEventHandler();
	}

	private static CompletableFuture initializeState() {
		return CompletableFuture.runAsync(() -> {
			// Debug runs keep their session state under state.debug, apart from the normal state
			// location.
			final var stateLocation = AppPaths.resolve(FeatureFlags2.isDebugMode() ? "state.debug" : "state");
			final var elapsedTime = StopWatch.createStarted();
			SessionState.load(stateLocation);  // restore state
			if (SessionState.getInstance().hasRestoreError()) {
				// The error dialog goes through SwtUtils.runSafely because this code runs on a
				// pool thread, not on the UI thread.
				SwtUtils.runSafely(
						() ->
								MessageDialog.openError(
										AppWindow.getShell(),
										"Could not restore last session",
										FeatureFlags2.getProductName() + " failed to read the saved state of your last session. "
												+ "This has most probably been caused by " + FeatureFlags2.getProductName() + " not terminating normally. "
												+ "Please excuse the inconvenience."));
			}
			elapsedTime.stop();
			Logger.debug("Initializing state took {} ms", elapsedTime.getTime(TimeUnit.MILLISECONDS));
		});
	}

	private static void startOptionalServices() {
		if (HistoryFeatures.isEnabled()) {
			// With clearing on start enabled, the history is reset now, and the size warning below
			// is skipped because isCollectionHistoryHuge excludes that case.
			if (t3.utils.store.AppPreferences.getInstance().isClearingOnStart()) {
				HistoryCleaner.resetHistory();
			}
			FeatureFlags2.addShutdownHook(() -> {
				if (t3.utils.store.AppPreferences.getInstance().isClearingOnExit()) {
					HistoryCleaner.resetHistory();
				}
			});
			// The history cleaner starts only after the database upgrade future has completed.
			new DatabaseUpgrader()
					.startUpgrade()
					.thenRun(() -> new HistoryCleaner().start());
			checkCollectionHistorySize();

			SchemaPrefetcher.register(new HistoryEntry());
			SchemaPrefetcher.register(new BookmarkEntry());
			SchemaPrefetcher.register(new HistoryGroupEntry());
		}
	}

	private static void applyStartupPreferences() {
		applyStartupMode();
		configureTimeouts();
		resetSettingsIfNeeded();
	}

	private static void applyStartupMode() {
		// Exactly one branch runs: pending setup completes setup, pending license completes only
		// with a valid license file, and otherwise the license path is saved to preferences. When
		// setup is skipped, both pending states fall through to the last branch.
		if ((FeatureFlags2.isPendingSetup() && !FeatureFlags2.isSetupSkipped())) {
			FeatureFlags2.completeSetup();
		}
		else if ((FeatureFlags2.isPendingLicense() && !FeatureFlags2.isSetupSkipped())) {
			final var validator = new LicenseValidator(FeatureFlags2.getLicenseFile());
			if (validator.isValid()) {
				FeatureFlags2.completeLicense();
			}
		}
		else {
			t3.utils.store.AppPreferences.getInstance().setLicensePath(FeatureFlags2.getLicenseFile());
			t3.utils.store.AppPreferences.getInstance().save();
		}
	}

	private static void configureTimeouts() {
		if (!FeatureFlags2.isSettingsLoaded()) {
			// The license source gets the longer timeout, 10_000 against 4000, when settings were
			// not loaded; state is saved either way.
			LicenseCatalog.getLicenseSource().setTimeout(10_000);
		}
		else {
			LicenseCatalog.getLicenseSource().setTimeout(4000);
		}
		FeatureFlags2.saveState();
	}

	private static void resetSettingsIfNeeded() {
		// A pending reset request is cleared and saved only when settings were not loaded.
		if (!FeatureFlags2.isSettingsLoaded() && FeatureFlags2.isResetRequested()) {
			FeatureFlags2.setResetRequested(false);
			FeatureFlags2.saveState();
		}
	}

	private static void checkEncryptionUpgrade(Display display) {
		// Only settings still on AES_CBC are prompted; option 0 switches them to AES_GCM, and any
		// other result exits with -1.
		if (t3.utils.store.AppPreferences.getInstance().getEncryptionAlgorithm().equals(EncryptionTypes.AES_CBC)) {
			final int upgradeNow = MessageBoxes.showOptions(
					display.getActiveShell(),
					"Encryption",
					"To ensure your passwords and incremental execution states are securely stored, we have updated our "
							+ "encryption algorithm. Once updated, you will not be able to use them if you install version 2023.2 of " + FeatureFlags2.getProductName() + " or older.\n\n"
							+ "So that your data will be protected with our newest security encryption, you must update now to use " + FeatureFlags2.getProductName() + ".",
					2,
					new String[] { " Update encryption and continue ", "Exit " + FeatureFlags2.getProductName() },
					0);


			if (upgradeNow == 0) {
				t3.utils.store.AppPreferences.getInstance().setEncryptionAlgorithm(EncryptionTypes.AES_GCM);
			}
			else {
				System.exit(-1);
			}
		}
	}

	private static void checkCollectionHistorySize() {
		try {
			if (isCollectionHistoryHuge()) {
				// The folder size is formatted for display in the message text.
				final var folderSize = DateFormatter.formatSize(FileUtils.sizeOfDirectory(DatabaseFile.historyPath.toFile()));

				final var result = MessageBoxes.showCheckedOptions(
						getMainShell(),
						"Collection History",
						"Size of Collection History is " + folderSize + ". We recommend clearing this data or adjusting the clearing options in the Collection History preferences.",
						2,
						"CollectionHistoryInformationSizeOfFolderIsHuge",
						new String[] { "Open Preferences", IDialogConstants.OK_LABEL }, 0, 0);

				// Result 0 is the first button, Open Preferences, which opens the Collection
				// History help topic.
				if (result == 0) {
					HelpDispatcher.showTopic(getMainShell(), HelpTopic.COLLECTION_HISTORY);
				}
			}
		}
		catch (Exception e) {
			// Failures while sizing the folder or showing the dialog are only logged; startup goes
			// on.
			Logger.error(e);
		}
	}

	private static boolean isCollectionHistoryHuge() {
		if (HistoryFeatures.isEnabled() && Files.exists(DatabaseFile.historyPath)) {
			final var collectionHistorySize = FileUtils.sizeOfDirectory(DatabaseFile.historyPath.toFile());
			// True only when neither clearing option is set and the folder exceeds 1024 * 1024 *
			// 1024 bytes, that is 1,073,741,824 bytes; a missing folder or disabled history gives
			// false.
			return !t3.utils.store.AppPreferences.getInstance().isClearingOnExit() &&
					!t3.utils.store.AppPreferences.getInstance().isClearingOnStart() &&
					collectionHistorySize > 1024 * 1024 * 1024;
		}
		return false;
	}

	private static void startOldBundleCleaner() {
		// Runs on its own thread, so startup does not wait for old bundles to be removed.
		new NamedThread(BundleCleaner.createTask(), "oldBundleCleaner").start();
	}

	public static boolean needsLogin() {
		// As a side effect, FeatureFlags2 state is saved when settings are not loaded yet, before
		// the check itself.
		if (!FeatureFlags2.isSettingsLoaded()) {
			FeatureFlags2.saveState();
		}

		final var currentEulaVersion = EulaStore.getInstance().getCurrentVersion();
		// True when there is no license, when the current EULA version's isRequired is false, or
		// when the user has not accepted that version.
		return (FeatureFlags2.getLicenseType().isNone()
				|| !currentEulaVersion.isRequired()
				|| !t3.utils.ad.store.UserSettings.getInstance().isEulaAccepted(currentEulaVersion));
	}

	public static void enforceLogin() {
		// When no login is needed, notifications queued by updateBusyState are released and
		// flushLater(250) is scheduled; the license dialog check runs in both cases.
		if (needsLogin()) {
			showLoginDialog();
		}
		else {
			t3.utils.gui.dialogs.notifications.NotificationDispatcher.INSTANCE.setQueueing(false);
			t3.utils.gui.dialogs.notifications.NotificationDispatcher.INSTANCE.flushLater(250);
		}

		showLicenseDialogIfNeeded();
	}

	public static void showLoginDialog() {
		// Marks the modal as open and queues notifications while the wizard is up; the finally
		// block undoes both.
		modalOpen = true;
		t3.utils.gui.dialogs.notifications.NotificationDispatcher.INSTANCE.setQueueing(true);
		refreshSetupState();
		final var connectionWizard = new ActivationWizard();
		final var dialog =
				new t3.utils.gui.wizard.WizardDialog(
						mainShell,
						connectionWizard,
						DialogStyle.NONE,
						Platform2.isWindows(),
						false,
						false,
						connectionWizard);

		// The base size of 646 x 394 is scaled through SwtUtils before use.
		int windowWidth = SwtUtils.scaleX(646);
		int windowHeight = SwtUtils.scaleY(394);
		dialog.setSize(windowWidth, windowHeight);

		Rectangle parentBounds = AppWindow.getShell().getBounds();
		Point center = Geometry.centerPoint(parentBounds);
		int px = center.x - (windowWidth / 2);
		// The dialog is centred horizontally on the parent, and vertically placed two thirds of
		// its own height above the parent's centre before clamping.
		int py = center.y - (windowHeight * 2 / 3);

		// newX holds the parent's top edge, its y coordinate; the dialog top is clamped between it
		// and the parent's bottom minus the dialog height. For example, with a parent at y 100 and
		// 800 tall and a dialog 394 tall: centre 500, py 500 - 262 = 238, max(100, min(238, 506))
		// = 238.
		final int newX = parentBounds.y;
		final int newY = Math.max(
				newX,
				Math.min(py, newX + parentBounds.height - windowHeight));

		dialog.setLocation(px, newY);

		try {
			// Anything but OK deletes the wizard's cached file and exits with -1; System.exit does
			// not return, so the finally block does not run in that case.
			if (dialog.open() != IDialogConstants.OK_ID) {
				connectionWizard.deleteCachedFile();
				System.exit(-1);
			}
		}
		finally {
			modalOpen = false;
			t3.utils.gui.dialogs.notifications.NotificationDispatcher.INSTANCE.setQueueing(false);
			t3.utils.gui.dialogs.notifications.NotificationDispatcher.INSTANCE.flushLater(250);
		}
		FeatureFlags2.saveState();
	}

	public static void showLicenseDialogIfNeeded() {
		final boolean firstRun = FeatureFlags2.getStartupState().isFirstRun();
		// ListFilter.shouldPrompt decides from the previous version, the first-run flag and
		// whether the product status is inactive.
		if (ListFilter.shouldPrompt(FeatureFlags2.getStartupState().getPreviousVersion(), firstRun, !FeatureFlags2.getProductInfo().getStatus().isActive())) {
			refreshSetupState();
			final var dialog = new NoActiveLicenseDialog(AppWindow.getShell());
			final int selectedOption = dialog.open();
			handleLicenseChoice(selectedOption);
		}
	}

	private static void handleLicenseChoice(int selectedOption) {
		// Option 2 logs the account out, closes any open main window and shows the login wizard
		// again; every other option exits with status 0.
		if (selectedOption == 2) {
			LicenseCatalog.getLicenseAccount().logUserOut();
			FeatureFlags2.saveState();

			final var appWindow = AppWindow.getInstance();
			if (appWindow != null) {
				appWindow.closeWindow();
			}

			showLoginDialog();
		}
		else {
			System.exit(0);
		}
	}

	public static boolean isModalOpen() {
		return modalOpen;
	}

	/** Refreshes the window layout and marks the setup complete once. */
	public static void refreshSetupState() {
		// Setup status is sampled only until the first marking, so setupDone keeps the value it
		// had before markSetupComplete ran.
		if (!setupPerformed) {
			setupDone = mainWindow.getSetupController().isSetupComplete();
		}

		// Refresh layout
		mainWindow.refreshLayout();

		// Marks completion only when setup was not already complete, and at most once per run.
		if (!setupDone && !setupPerformed) {
			setupPerformed = true;
			mainWindow.getSetupController().markSetupComplete();
		}
	}

	public static boolean isSetupDone() {
		return setupDone;
	}

	private static void checkSubscriptionDate() {
		if (!isSubscriptionCheckDue()) {
			return;
		}

		final var reader = new LicenseReader();
		final var prefs = AppPreferences.getInstance();
		final LocalDate currentDate = LocalDate.now();

		final var currentLicense = reader.readLicense();
		if (currentLicense instanceof SubscriptionLicense) {
			final var license = (SubscriptionLicense) currentLicense;
			final var date = license.getEndDate();
			if (FeatureFlags2.getStartupState().isFirstRun() && Strings.isNullOrEmpty(prefs.getLicenseKey()) && date.isBefore(currentDate)) {
			}
		}

	}

	private static boolean isSubscriptionCheckDue() {
		return !AppPreferences.getInstance().getLastCheckDate().isBefore(DateUtils.of(2023, 4, 0));
	}

	public static void showFreeEditionWelcome() {
		final var currentDate = LocalDate.now();
		final var msgDescription = "You have chosen the Free edition of " + FeatureFlags2.getProductName() + "! Could you please complete this short form? It would really help us improve " + FeatureFlags2.getProductName() + ". It will only take 1 minute.";
		final var msgUrl = "https://share.hsforms.com/YOUR_FORM_ID";
		final var msgTitle = "Welcome to " + FeatureFlags2.getProductName() + " Free!";
		NotificationManager.INSTANCE.show(new NotificationMessage(NotificationStyle.INFO, msgTitle, msgDescription, "Go to Form", () -> Program.launch(msgUrl), true));
		// Today's date is stored as day-month-year joined by hyphens, without zero padding, and
		// saved immediately.
		AppPreferences.getInstance().setWelcomeDate(currentDate.getDayOfMonth() + "-" + currentDate.getMonthValue() + "-" + currentDate.getYear());
		AppPreferences.getInstance().save();
	}

	private static void pumpOneEvent() {
		// readAndDispatch returns false when no event was waiting; the thread then sleeps until an
		// event arrives or display.wake() is called.
		if (!display.readAndDispatch()) {
			display.sleep();
		}
	}

	/**
	 * Runs the specified task on a worker thread while the UI thread keeps pumping events.
	 * If called by another thread, runs the task directly.
	 *
	 * @param task the task to run
	 */
	public static void runOnUiThread(Runnable task) {
		runWithEventPumping(task, new AtomicBoolean(false), Thread.NORM_PRIORITY);
	}

	/**
	 * Runs the specified task on a worker thread and blocks until it has finished,
	 * the worker thread died or the cancel switch was flipped. While waiting, the UI
	 * thread continues to pump events, providing a seamless and responsive UX even
	 * while tasks are potentially long-running.
	 *
	 * If the worker thread is still alive afterwards, it is interrupted.
	 *
	 * If called by another thread, merely invokes the supplied {@link Runnable}
	 *
	 * @param task     the task to run
	 * @param cancel   can be set to cancel the underlying task
	 * @param priority the priority of the worker thread
	 */
	public static void runWithEventPumping(Runnable task, AtomicBoolean cancel, int priority) {
		// Off the UI thread the task simply runs inline, and the cancel flag is ignored.
		if (Thread.currentThread() != mainThread) {
			task.run();
			return;
		}

		final var completed = new AtomicBoolean(false);
		NamedThread worker =
				new NamedThread(
						() -> {
							try {
								task.run();
							}
							finally {
								// Run zero-effort job to wake main thread
								completed.set(true);
								// completed is set before the wake, so the pumping loop re-checks
								// it at once instead of sleeping until the next OS event.
								SwtUtils.asyncExec(display, () -> display.wake());
							}
						},
						"offload");
		worker.setPriority(priority);
		worker.start();

		// Pump events until interrupted
		while (!cancel.get() && !completed.get() && worker.isAlive()) {
			pumpOneEvent();
		}

		// Cancel work if possible
		if (worker.isAlive()) {
			// Interrupting only asks the task to stop; the method returns without waiting for the
			// worker to end.
			worker.interrupt();
		}
	}

	private static void initializeTelemetry() {
		// The license type string comes from visiting the product info with LicenseTypeVisitor.
		final String licenseType = FeatureFlags2.getProductInfo().accept(new LicenseTypeVisitor());
		AiHelperTelemetry.INSTANCE.setAppVersion(FeatureFlags2.getBuildInfo().getVersionString());
		AiHelperTelemetry.INSTANCE.setLicenseType(licenseType);
		SessionTelemetry.INSTANCE.initialize();

		// File telemetry needs both debug mode and the 3t.logTelemetryToFile system property,
		// whatever the property's value.
		if (FeatureFlags2.isDebugMode() &&
				System.getProperties().containsKey("3t.logTelemetryToFile")) {
			FileTelemetry.INSTANCE.initialize();
		}

		ProgressTracker.INSTANCE.initialize();
	}

	private static void setInstallIdIfMissing() {
		// A null or empty install ID is replaced by the full app name + "$" + the version string,
		// and saved immediately.
		if (Strings.nullToEmpty(t3.utils.store.AppPreferences.getInstance().getInstallId()).isEmpty()) {
			t3.utils.store.AppPreferences.getInstance().setInstallId(FeatureFlags2.getProductInfo().getProductDetails().getFullAppName() + "$" + FeatureFlags2.getBuildInfo().getVersionString());
			t3.utils.store.AppPreferences.getInstance().save();
		}
	}

	private static void startTypeScriptEngine() {
		final var startTime = System.currentTimeMillis();
		final var engine = TypeScriptEngine.getInstance();
		// Startup is asynchronous; the callback logs success or failure together with the elapsed
		// time.
		engine.startAsync(
				(isRunning) -> {
					final var duration = System.currentTimeMillis() - startTime;
					if (isRunning) {
						Logger.info("Startup of TypeScriptEngine succeeded after " + duration + "ms");

						// Warm up the engine on a background thread.
						new NamedThread(() -> {
							// After a successful start, three warmup cycles run on a separate
							// thread, and only then is the engine marked warm.
							for (int i = 1; i <= 3; i++) {
								Logger.debug("Warming up the TypeScriptEngine, cycle {}.", i);
								final var warmupTaskStartTime = System.currentTimeMillis();
								engine.warmup();
								final var warmupTaskDuration = System.currentTimeMillis() - warmupTaskStartTime;
								Logger.debug("Warmup cycle {} completed, took {} ms.", i, warmupTaskDuration);
							}
							engine.markWarm();
						}, "TypeScriptEngineWarmupThread").start();

					}
					else {
						Logger.info(engine.getLastError(), "Startup of TypeScriptEngine failed after " + duration + "ms");
					}
				});
	}

	private static void stopTypeScriptEngine() {
		final var startTime = System.currentTimeMillis();
		final var engine = TypeScriptEngine.getInstance();
		// Shutdown is asynchronous, so this hook returns before the engine has actually stopped.
		engine.shutdownAsync(
				(isStopped) -> {
					final var duration = System.currentTimeMillis() - startTime;
					if (isStopped) {
						Logger.info("Shutdown of TypeScriptEngine succeeded after " + duration + "ms");
					}
					else {
						Logger.info(engine.getLastError(), "Shutdown of TypeScriptEngine failed after " + duration + "ms");
					}
				});
	}

	private static void logDpi(Display appDisplay) {
		// A null display is tolerated and simply skips the log line.
		if (appDisplay == null) {
			return;
		}
		final var dpi = appDisplay.getDPI();
		Logger.debug(String.format("DPI: %d %d", dpi.x, dpi.y));
	}

	public static Shell getMainShell() {
		return mainShell;
	}

	public static AppWindow getMainWindow() {
		return mainWindow;
	}
}
