package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import t3.utils.keys.ShortcutUtils;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags2;
import app.utils.PromptResult;
import app.utils.Refreshable;
import t3.utils.store.AppPreferences;
import t3.utils.store.PreferenceSection;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The main window. It lays out the main shell: the global toolbar strip on top, then a sash with
 * the connection tree pane on the left, the document area (tab folders, {@link ConnectionPicker})
 * in the middle and the side panes on the right. It saves and restores that layout, shows the
 * welcome tab when no tab is open, runs a periodic refresh of registered views, and handles
 * closing: every tab is asked first, then the layout is saved and the shell disposed, which ends
 * the event loop and starts the application's shutdown.
 */
public class AppWindow implements t3.utils.state.StatefulComponent {

	/**
	 * The main shell; set by {@link #create(Shell)}.
	 */
	public static Shell mainShell;

	private static AppWindow instance;

	private static final String MAIN_SASH_KEY = "mainWindow.sash";

	private static final String BOUNDS_KEY = "mainWindow.bounds";

	private static final String MAXIMIZED_KEY = "mainWindow.maximized";

	private static final String TOOLBAR_VISIBLE_KEY = "mainWindow.globalToolbarVisible";

	private static final String SIDE_PANE_VISIBLE_KEY = "mainWindow.sidePaneVisible";

	private static final int[] DEFAULT_WEIGHTS = { 22, 58, 20 };

	private static final long REFRESH_PERIOD_MS = 60_000L;

	private final Shell shell;

	private final Presenter presenter = new Presenter();

	private final List<Refreshable> refreshListeners = new CopyOnWriteArrayList<>();

	/** The certificate authorities the AI provider clients trust. */
	public static final t3.eldanex.gui.chatGPT.TrustStore trustStore = new t3.eldanex.gui.chatGPT.TrustStore();

	/** Listeners of questions posted to the global AI helper ({@link #post(t3.eldanex.gui.chatGPT.PromptMessage)}). */
	@SuppressWarnings("rawtypes")
	private final List<java.util.function.Consumer> promptListeners = new CopyOnWriteArrayList<>();

	private final SetupController setupController = new SetupController();

	private final ConnectionManager connectionManager = new ConnectionManager();

	private final TabEvents tabEvents = new TabEvents();

	private Composite toolbarContainer;

	private SashForm mainSash;

	private Composite connectionPane;

	private ConnectionPicker tabArea;

	private SideBar sideBar;

	/** Keeps every background operation; the Operations pane follows it. */
	private final t3.utils.tasks.TaskManager progressManager = new t3.utils.tasks.TaskManager(task -> ((t3.utils.tasks.ProgressTask) task).stop());

	private t3.eldanex.gui.panes.OperationsPane operationsPane;

	/** Key and type name of the window's state in the saved session. */
	private static final String STATE_KEY = "AppWindow";

	static {
		t3.utils.state.ComponentStateStore.getInstance().register(STATE_KEY, AppWindowProvider.class);
	}

	/** The window's state from the last session, or null. */
	private AppWindowProvider restoredState;

	/** Title of the selected side pane, kept for the session saver (which runs off the UI thread). */
	private volatile String selectedSidePane;

	private Timer refreshTimer;

	private Object sessionProvider;

	private boolean initialized;

	private boolean closing;

	private boolean disposing;

	private boolean fatal;

	/**
	 * Creates the main window on the given shell and makes it the application's one instance.
	 */
	public static AppWindow create(Shell shell) {
		mainShell = shell;
		instance = new AppWindow(shell);
		t3.utils.state.ComponentState saved = t3.utils.state.ComponentStateStore.getInstance().getState(STATE_KEY);
		if (saved instanceof AppWindowProvider) {
			instance.restoredState = (AppWindowProvider) saved;
		}
		return instance;
	}

	/**
	 * Restores the main window from its saved session state on the shell given as the
	 * {@code "shell"} argument, and makes it the application's one instance.
	 */
	AppWindow(AppWindowProvider state, t3.utils.state.ArgumentMap args) {
		this((Shell) args.get("shell"));
		this.restoredState = state;
		mainShell = this.shell;
		instance = this;
	}

	/**
	 * Returns the main window, or null before {@link #create(Shell)}.
	 */
	public static AppWindow getInstance() {
		return instance;
	}

	/** Adds a listener that receives each {@link t3.eldanex.gui.chatGPT.PromptMessage} posted to the window. */
	@SuppressWarnings("rawtypes")
	public void addPromptListener(java.util.function.Consumer listener) {
		if (listener != null) {
			promptListeners.add(listener);
		}
	}

	@SuppressWarnings("rawtypes")
	public void removePromptListener(java.util.function.Consumer listener) {
		promptListeners.remove(listener);
	}

	/**
	 * Hands a question to the prompt listeners (the global AI helper) on the UI thread; from another
	 * thread it is delivered asynchronously. Does nothing once the window is disposed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void post(t3.eldanex.gui.chatGPT.PromptMessage message) {
		if (message == null || shell.isDisposed()) {
			return;
		}
		Runnable deliver = () -> {
			for (java.util.function.Consumer listener : promptListeners) {
				listener.accept(message);
			}
		};
		if (shell.getDisplay().getThread() == Thread.currentThread()) {
			deliver.run();
		} else {
			shell.getDisplay().asyncExec(() -> {
				if (!shell.isDisposed()) {
					deliver.run();
				}
			});
		}
	}

	/**
	 * Same as {@link #getInstance()}.
	 */
	public static AppWindow instance() {
		return instance;
	}

	/**
	 * Same as {@link #getInstance()}.
	 */
	public static AppWindow current() {
		return instance;
	}

	/**
	 * Same as {@link #getInstance()}.
	 */
	public static AppWindow getCurrent() {
		return instance;
	}

	/**
	 * Same as {@link #getInstance()}.
	 */
	public static AppWindow get() {
		return instance;
	}

	/**
	 * Returns the main shell.
	 */
	public static Shell getShell() {
		return mainShell;
	}

	private AppWindow(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Builds the window's content: menu bar, toolbar strip, connection tree pane, document area and
	 * side panes. Called once, before {@link #loadLayout()}.
	 */
	public void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		shell.setText(FeatureFlags2.getAppName());
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		shell.setLayout(layout);

		mainSash = new SashForm(shell, SWT.HORIZONTAL | SWT.SMOOTH);
		mainSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		connectionPane = new Composite(mainSash, SWT.NONE);
		connectionPane.setLayout(new FillLayout());
		connectionTree = ConnectionSelection.open2(connectionPane, this);

		tabArea = new ConnectionPicker(mainSash, SWT.NONE);

		sideBar = new SideBar(mainSash, SWT.BORDER | SWT.FLAT);
		sideBar.setSimple(true);
		createSidePanes();

		mainSash.setWeights(DEFAULT_WEIGHTS);

		// The global toolbar puts its strip above the sash, as the shell's first child.
		GlobalToolBar.attach(this);
		toolbarContainer = (Composite) shell.getChildren()[0];

		if (shell.getMenuBar() == null) {
			// The main menu bar: File, Edit, Database, Collection, Index, Document, GridFS, View, Help.
			new ShellMenuBuilder(this, tabArea, true).createMenuBar(shell);
		}

		shell.addShellListener(new ShellCloseListener(this));
		shell.addDisposeListener(e -> {
			disposing = true;
			stopRefreshTimer();
		});
		tabArea.getViewTabFolder().addCTabFolder2Listener(new org.eclipse.swt.custom.CTabFolder2Adapter() {
			@Override
			public void close(org.eclipse.swt.custom.CTabFolderEvent event) {
				if (event.doit && !(((CTabItem) event.item).getControl() instanceof t3.eldanex.gui.onboarding.OnboardingTab)) {
					shell.getDisplay().asyncExec(AppWindow.this::showWelcomeIfEmpty);
				}
			}
		});
		t3.utils.gui.dialogs.prefs.PreferencesDialog.registerPages();
		// Keys of the application-wide shortcut table (the collection tab's Run Query...) work from
		// any control of the window; a binding's condition says where it applies.
		org.eclipse.swt.widgets.Listener shortcuts = e -> {
			if (e.doit && e.widget instanceof Control control && !control.isDisposed() && control.getShell() == shell
					&& !(ShortcutUtils.isTextEditor(control) && ShortcutUtils.isEditingKey(e.keyCode, e.stateMask))
					&& t3.utils.keys.ShortcutRegistry.INSTANCE.getShortcutTable().dispatch(e.keyCode, e.stateMask)) {
				e.doit = false;
			}
		};
		shell.getDisplay().addFilter(SWT.KeyDown, shortcuts);
		shell.addDisposeListener(e -> e.display.removeFilter(SWT.KeyDown, shortcuts));
		// The quick connect shortcuts assigned in the Connection Manager open their connections (one shortcut may be
		// given to several).
		for (t3.utils.keys.ActionId action : app.utils.connman.ConnectionRegistry.quickConnectActions) {
			t3.utils.keys.ShortcutBinding binding = t3.utils.keys.ShortcutRegistry.INSTANCE.getShortcutTable().bind(action)
					.when(() -> app.utils.connman.ConnectionRegistry.getInstance().findByQuickConnect(action).isPresent())
					.to(() -> app.utils.connman.ConnectionRegistry.getInstance().getConnections().stream()
							.filter(info -> info.getQuickConnectAction() == action).forEach(this::openConnection));
			shell.addDisposeListener(e -> t3.utils.keys.ShortcutRegistry.INSTANCE.getShortcutTable().unbind(binding));
		}
		// A focused text editor keeps the keys it uses itself (Del, Ctrl+A...): the menu bar's
		// accelerators of those keys rest while it has the focus and no menu of the bar is shown.
		org.eclipse.swt.widgets.Listener editorFocus = e -> {
			if (e.type != SWT.FocusIn && !(e.widget instanceof Menu menu && !menu.isDisposed() && menu.getShell() == shell
					&& (menu.getStyle() & SWT.DROP_DOWN) != 0)) {
				return;
			}
			Control focus = e.display.getFocusControl();
			ShortcutUtils.restEditingAccelerators(shell.getMenuBar(), e.type != SWT.Show && focus != null
					&& focus.getShell() == shell && ShortcutUtils.isTextEditor(focus));
		};
		for (int type : new int[] { SWT.FocusIn, SWT.Show, SWT.Hide }) {
			shell.getDisplay().addFilter(type, editorFocus);
			shell.addDisposeListener(e -> e.display.removeFilter(type, editorFocus));
		}
		startRefreshTimer();
	}

	/**
	 * Restores the saved window bounds, sash weights and pane visibility, then shows the welcome
	 * tab if no tab was restored.
	 */
	public void loadLayout() {
		initialize();
		PreferenceSection ui = AppPreferences.getInstance().getUiState();
		int[] bounds = ui.getIntArray(BOUNDS_KEY, null);
		if (bounds != null && bounds.length == 4 && bounds[2] > 200 && bounds[3] > 150) {
			shell.setBounds(fitToDisplay(new Rectangle(bounds[0], bounds[1], bounds[2], bounds[3])));
		}
		else {
			Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
			int width = Math.max(800, area.width * 4 / 5);
			int height = Math.max(600, area.height * 4 / 5);
			shell.setBounds(area.x + (area.width - width) / 2, area.y + (area.height - height) / 2,
					Math.min(width, area.width), Math.min(height, area.height));
		}
		shell.setMaximized(ui.getBoolean(MAXIMIZED_KEY, false));
		int[] weights = AppPreferences.getInstance().getPaneSizes().getIntArray(MAIN_SASH_KEY, DEFAULT_WEIGHTS);
		if (weights != null && weights.length == mainSash.getChildren().length - countSashes()) {
			mainSash.setWeights(weights);
		}
		setGlobalToolbarVisible(ui.getBoolean(TOOLBAR_VISIBLE_KEY, true));
		setSidePaneVisible(ui.getBoolean(SIDE_PANE_VISIBLE_KEY, true));
		showWelcomeIfEmpty();
		relayout();
	}

	private int countSashes() {
		int sashes = 0;
		for (Control child : mainSash.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Sash) {
				sashes++;
			}
		}
		return sashes;
	}

	private Rectangle fitToDisplay(Rectangle bounds) {
		Rectangle area = shell.getDisplay().getClientArea();
		if (!area.intersects(bounds)) {
			bounds.x = area.x;
			bounds.y = area.y;
		}
		return bounds;
	}

	/**
	 * Same as {@link #loadLayout()}.
	 */
	public void restoreLayout() {
		loadLayout();
	}

	/**
	 * Lays the window out again after panes were shown, hidden or resized.
	 */
	public void refreshLayout() {
		relayout();
	}

	/**
	 * Lays the window's content out again.
	 */
	public void relayout() {
		if (!shell.isDisposed()) {
			shell.layout(true, true);
		}
	}

	/**
	 * Opens the main shell.
	 */
	public void show() {
		if (!initialized) {
			loadLayout();
		}
		shell.open();
	}

	/**
	 * Activates the given shell (the main one or a popped-out window) and raises it.
	 */
	public void activate(Shell target) {
		Shell s = target == null ? shell : target;
		if (s.isDisposed()) {
			return;
		}
		if (s.getMinimized()) {
			s.setMinimized(false);
		}
		s.setActive();
		s.forceActive();
	}

	/**
	 * Activates the shell holding the given control.
	 */
	public void activate(Control control) {
		if (control != null && !control.isDisposed()) {
			activate(control.getShell());
		}
	}

	/**
	 * Raises the given shell above the other windows.
	 */
	public void bringToFront(Shell target) {
		activate(target);
	}

	/**
	 * Returns the presenter, which gives access to the window's main parts.
	 */
	public Presenter getPresenter() {
		return presenter;
	}

	/**
	 * Returns the controller of the first-run setup.
	 */
	public SetupController getSetupController() {
		return setupController;
	}

	/**
	 * Stores the provider of database sessions the window's views use.
	 */
	public void setSessionProvider(Object provider) {
		this.sessionProvider = provider;
	}

	/**
	 * Returns the provider given to {@link #setSessionProvider(Object)}, or null.
	 */
	public Object getSessionProvider() {
		return sessionProvider;
	}

	/**
	 * Marks that the window closes because of an unrecoverable error: closing then skips the
	 * questions to the tabs.
	 */
	public void setFatal(boolean fatal) {
		this.fatal = fatal;
	}

	/**
	 * Tells whether the window is closing.
	 */
	public boolean isClosing() {
		return closing;
	}

	/**
	 * Tells whether the window's widgets are being disposed.
	 */
	public boolean isDisposing() {
		return disposing || shell.isDisposed();
	}

	/**
	 * Same as {@link #isClosing()}.
	 */
	public boolean isShuttingDown() {
		return closing || isDisposing();
	}

	/**
	 * Asks every open tab whether it may close (unsaved work). Returns false if one cancelled.
	 */
	public boolean confirmClose() {
		if (fatal || tabArea == null) {
			return true;
		}
		PromptResult result = new PromptResult();
		List<ActiveView> views = getOpenViews();
		result.multiple = result.multipleTabs = views.size() > 1;
		result.tabCount = views.size();
		for (ActiveView view : views) {
			if (view.isDisposed()) {
				continue;
			}
			view.confirmClose(result);
			if (result.cancelled) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs after closing was approved: stops the refresh timer and saves the layout. The shell is
	 * then disposed by SWT, which ends the event loop.
	 */
	public void handleClose() {
		closing = true;
		stopRefreshTimer();
		try {
			saveLayout();
		}
		catch (RuntimeException e) {
			Logger.error(e, "Could not save the main window layout");
		}
	}

	/**
	 * Writes the window bounds, sash weights and pane visibility to the preferences.
	 */
	public void saveLayout() {
		if (shell.isDisposed() || mainSash == null || mainSash.isDisposed()) {
			return;
		}
		PreferenceSection ui = AppPreferences.getInstance().getUiState();
		ui.setBoolean(MAXIMIZED_KEY, shell.getMaximized());
		if (!shell.getMaximized() && !shell.getMinimized()) {
			Rectangle b = shell.getBounds();
			ui.putIntArray(BOUNDS_KEY, new int[] { b.x, b.y, b.width, b.height });
		}
		ui.setBoolean(TOOLBAR_VISIBLE_KEY, isGlobalToolbarVisible());
		ui.setBoolean(SIDE_PANE_VISIBLE_KEY, isSidePaneVisible());
		if (isSidePaneVisible()) {
			AppPreferences.getInstance().getPaneSizes().putWeights(MAIN_SASH_KEY, sideBar.weightsBeforePane != null ? sideBar.weightsBeforePane : mainSash.getWeights());
		}
		AppPreferences.getInstance().save();
	}

	/**
	 * Closes the main window the way the user does: tabs are asked, then the shell closes.
	 */
	public void closeWindow() {
		if (!shell.isDisposed()) {
			shell.close();
		}
	}

	/**
	 * Same as {@link #closeWindow()}.
	 */
	public void quit() {
		closeWindow();
	}

	/**
	 * Closes every tab after asking each; stops at the first one that cancels.
	 */
	public void closeAll() {
		for (ActiveView view : getOpenViews()) {
			if (!view.isDisposed() && !view.close(true)) {
				return;
			}
		}
		showWelcomeIfEmpty();
	}

	/**
	 * Returns the views of all open tabs in the main document area.
	 */
	public List<ActiveView> getOpenViews() {
		List<ActiveView> views = new ArrayList<>();
		if (tabArea == null || tabArea.isDisposed()) {
			return views;
		}
		for (Control control : tabArea.getTabControls()) {
			if (control instanceof ActiveView view) {
				views.add(view);
			}
		}
		return views;
	}

	/**
	 * Returns the main document area, where new tabs open by default.
	 */
	public ConnectionPicker getDefaultTabFolder() {
		return tabArea;
	}

	/**
	 * Same as {@link #getDefaultTabFolder()}.
	 */
	public ConnectionPicker getTabFolder() {
		return tabArea;
	}

	/**
	 * Same as {@link #getDefaultTabFolder()}: the area that hosts the main window's tabs.
	 */
	public ConnectionPicker getWidgetHost() {
		return tabArea;
	}

	/**
	 * Called after a tab was opened in the given shell: the welcome tab gives way and the shell
	 * comes to the front.
	 */
	public void onTabOpened(Shell target) {
		removeWelcomeTab();
		if (target != null && !target.isDisposed() && target != shell) {
			activate(target);
		}
	}

	/**
	 * Opens a tab in the default document area showing the view the factory builds in the
	 * area's active folder, and selects it.
	 */
	public DocWriter openTab(String title, java.util.function.Function<ViewTabFolder, ActiveView> factory) {
		ViewTabFolder folder = tabArea.getViewTabFolder();
		DocWriter item = tabArea.createItem(folder, false);
		item.setShowClose(true);
		item.setText(title);
		ActiveView view = factory.apply(folder);
		item.setControl(view);
		tabArea.showItem(item);
		onTabOpened(shell);
		return item;
	}

	/**
	 * Opens an aggregation editor for a collection in the given folder (the area's active folder
	 * when null) and returns it, or returns null when the edition lacks the editor.
	 */
	public t3.eldanex.gui.aggregation.AggregationController createAggregationEditor(ViewTabFolder folder,
			app.utils.connman.Connection2 connection, String database, String collection, String source) {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.AGGREGATION_EDITOR)) {
			return null;
		}
		Logger.info("Opening the aggregation editor for {}.{} (from {})", database, collection, source == null ? "window" : source);
		ViewTabFolder target = folder != null && !folder.isDisposed() ? folder : tabArea.getViewTabFolder();
		DocWriter item = tabArea.createItem(target, false);
		item.setShowClose(true);
		item.setText(collection + " - Aggregation");
		t3.eldanex.gui.aggregation.AggregationController editor =
				new t3.eldanex.gui.aggregation.AggregationController(target, connection, database, collection);
		item.setControl(editor);
		editor.initialize();
		tabArea.showItem(item);
		onTabOpened(shell);
		return editor;
	}

	/**
	 * Same as {@link #createAggregationEditor}; {@code focus} is accepted for the callers that pass
	 * it, the new editor is always selected.
	 */
	public void openAggregationEditor(ViewTabFolder folder, app.utils.connman.Connection2 connection, String database,
			String collection, boolean focus, String source) {
		createAggregationEditor(folder, connection, database, collection, source);
	}

	/**
	 * Shows the quickstart tab (creating it if needed); with focus, selects it. Without a browser
	 * engine the page cannot be shown, which is logged.
	 */
	public void showQuickstart(boolean focus) {
		for (ViewTabFolder folder : tabArea.getFolders()) {
			for (CTabItem item : folder.getItems()) {
				if (item.getControl() instanceof t3.eldanex.gui.onboarding.OnboardingTab) {
					if (focus) {
						tabArea.showItem(item);
					}
					return;
				}
			}
		}
		ViewTabFolder folder = tabArea.getViewTabFolder();
		t3.eldanex.gui.onboarding.OnboardingTab tab;
		try {
			tab = t3.eldanex.gui.onboarding.OnboardingTab.getInstance(folder);
		} catch (org.eclipse.swt.SWTError e) {
			Logger.error(e, "The quickstart page needs a browser engine (WebKitGTK on Linux)");
			return;
		}
		DocWriter item = tabArea.createItem(folder, false);
		item.setShowClose(tab.isClosable());
		item.setText("Welcome");
		item.setControl(tab);
		if (focus || folder.getSelection() == null) {
			tabArea.showItem(item);
		}
	}

	private void showWelcomeIfEmpty() {
		if (tabArea == null || tabArea.isDisposed() || closing) {
			return;
		}
		for (ViewTabFolder folder : tabArea.getFolders()) {
			if (folder.getItemCount() > 0) {
				return;
			}
		}
		showQuickstart(true);
	}

	private void removeWelcomeTab() {
		for (ViewTabFolder folder : tabArea.getFolders()) {
			if (folder.getItemCount() < 2) {
				continue;
			}
			for (CTabItem item : folder.getItems()) {
				if (item.getControl() instanceof t3.eldanex.gui.onboarding.OnboardingTab welcome) {
					item.dispose();
					welcome.dispose();
				}
			}
		}
	}

	/**
	 * Returns the pane on the left that holds the connection tree.
	 */
	public Composite getConnectionPane() {
		return connectionPane;
	}

	/**
	 * Returns the tab folder of the side panes on the right.
	 */
	public SideBar getSideBar() {
		return sideBar;
	}

	/**
	 * Adds the side panes to the side bar: Operations, which follows {@link #getProgressManager()},
	 * and My resources.
	 */
	private void createSidePanes() {
		try {
			operationsPane = new t3.eldanex.gui.panes.OperationsPane(sideBar, SWT.NONE, this);
			CTabItem item = new CTabItem(sideBar, SWT.NONE);
			item.setText(operationsPane.getTitle());
			item.setControl(operationsPane);
			sideBar.setSelection(item);
			progressManager.addListener(new t3.eldanex.gui.panes.OperationsFeed(() -> operationsPane));
			operationsPane.setReady(true);
		} catch (RuntimeException e) {
			Logger.error(e, "Cannot create the Operations pane");
		}
		try {
			t3.eldanex.gui.panes.SidebarHost resources = new t3.eldanex.gui.panes.SidebarHost(sideBar, SWT.NONE, this);
			CTabItem item = new CTabItem(sideBar, SWT.NONE);
			item.setText(resources.getTitle());
			item.setControl(resources);
		} catch (RuntimeException e) {
			Logger.error(e, "Cannot create the My resources pane");
		}
		if (t3.eldanex.gui.chatGPT.AiHelperUtils.isGlobalHelperEnabled()) {
			// The slots' tabs sit at the top right of the side bar; clicking one shows or hides its pane.
			Composite slotTabs = new Composite(sideBar, SWT.NONE);
			slotTabs.setLayout(new GridLayout(1, false));
			sideBar.setTopRight(slotTabs);
			new t3.eldanex.gui.panes.AiHelperSlot(sideBar, this, sideBar, slotTabs).init();
		}
		Object wanted = restoredState == null ? null : restoredState.get("sidePane");
		for (CTabItem item : sideBar.getItems()) {
			if (item.getText().equals(wanted)) {
				sideBar.setSelection(item);
			}
		}
		selectedSidePane = sideBar.getSelection() == null ? null : sideBar.getSelection().getText();
		sideBar.addListener(SWT.Selection, e -> selectedSidePane = sideBar.getSelection() == null ? null : sideBar.getSelection().getText());
		t3.utils.services.SessionState.getInstance().register(STATE_KEY, this::captureState);
	}

	@Override
	public String getStateKey() {
		return STATE_KEY;
	}

	/**
	 * Returns the window's state for the saved session: the selected side pane.
	 */
	@Override
	public AppWindowProvider captureState() {
		AppWindowProvider state = new AppWindowProvider();
		state.put("sidePane", selectedSidePane);
		return state;
	}

	/**
	 * Returns the manager of background operations: tasks made with its builder show in the
	 * Operations pane, and tasks the pane is told about are kept here.
	 */
	public t3.utils.tasks.TaskManager getProgressManager() {
		return progressManager;
	}

	/**
	 * Same as {@link #getProgressManager()}: the context task tabs (data compare) run their work in.
	 */
	public t3.utils.tasks.TaskManager getTaskContext() {
		return progressManager;
	}

	/**
	 * Returns the Operations side pane, or null before {@link #initialize()}.
	 */
	public t3.eldanex.gui.panes.OperationsPane getOperationsPane() {
		return operationsPane;
	}

	/**
	 * Same as {@link #getOperationsPane()}: the pane that manages the operations view, also when
	 * an Operations tab shows it.
	 */
	public t3.eldanex.gui.panes.OperationsPane getTaskManager() {
		return operationsPane;
	}

	/**
	 * Returns the list of background operations (the Operations pane's view, wherever it is
	 * shown), or null when there is none or it was disposed.
	 */
	public t3.utils.operations.TaskQueue getTaskQueue() {
		if (operationsPane == null) {
			return null;
		}
		t3.utils.operations.TaskQueue queue = operationsPane.getOperationsView();
		return queue == null || queue.isDisposed() ? null : queue;
	}

	/**
	 * Returns the event hub that feeds the list of background operations, or null before
	 * {@link #initialize()}.
	 */
	public t3.utils.tasks.EventHub getTaskEvents() {
		return operationsPane == null ? null : operationsPane.getEventHub();
	}

	/**
	 * Returns the operation selected in the list of background operations, if any.
	 */
	public java.util.Optional<t3.utils.tasks.ProgressTask> getSelectedTask() {
		return getTaskQueue() == null ? java.util.Optional.empty() : operationsPane.getSelectedOperation();
	}

	/**
	 * Called when a view showing the window's operations moved into the given shell; same as
	 * {@link #onTabOpened(Shell)}.
	 */
	public void attachShell(Shell target) {
		onTabOpened(target);
	}

	/**
	 * Same as {@link #getSideBar()}.
	 */
	public SideBar getSidebar() {
		return sideBar;
	}

	/**
	 * Tells whether the AI Helper is turned on in the settings; its side pane exists only then.
	 */
	public boolean isAiHelperEnabled() {
		return t3.utils.ad.store.AiSettings.getInstance().isAiHelperEnabled();
	}

	/**
	 * Returns the strip above the document area that holds the global toolbar.
	 */
	public Composite getToolbarContainer() {
		return toolbarContainer;
	}

	/**
	 * Shows or hides the global toolbar strip.
	 */
	public void setGlobalToolbarVisible(boolean visible) {
		if (toolbarContainer == null || toolbarContainer.isDisposed()) {
			return;
		}
		if (visible != GlobalToolBar.isShown()) {
			GlobalToolBar.toggleVisibility();
		}
	}

	/**
	 * Tells whether the global toolbar strip is shown.
	 */
	public boolean isGlobalToolbarVisible() {
		return GlobalToolBar.isShown();
	}

	/** Main menu "Preferences...": opens the preferences at the page seen last, or at the general page. */
	public void showPreferences() {
		t3.utils.gui.dialogs.prefs.topics.HelpTopic topic = t3.utils.gui.proxy.HelpDispatcher.getLastTopic();
		t3.utils.gui.proxy.HelpDispatcher.open(shell, topic == null ? t3.utils.gui.dialogs.prefs.topics.HelpTopic.GENERAL : topic);
	}

	/** "Configure..." of the load query menus: opens the preferences. */
	public void showConfig() {
		showPreferences();
	}

	/** Main menu "Reload": refreshes the views and lays the window out again. */
	public void reload() {
		refresh();
	}

	/** Quick action "Open panel": shows the side panes. */
	public void openPanel() {
		setSidePaneVisible(true);
	}

	/** Quick action "Show log": shows the side panes with the Operations pane, the log of the operations. */
	public void showLog() {
		setSidePaneVisible(true);
		if (sideBar != null && !sideBar.isDisposed()) {
			for (CTabItem item : sideBar.getItems()) {
				if (item.getControl() == operationsPane) {
					sideBar.setSelection(item);
				}
			}
		}
	}

	/** Quick action that starts a task of the given kind (e.g. the SQL migration) in a new tab. */
	public void startTask(app.task.ui.AppAction action) {
		createTask(action);
	}

	/**
	 * Shows or hides the side panes.
	 */
	public void setSidePaneVisible(boolean visible) {
		if (mainSash == null || mainSash.isDisposed()) {
			return;
		}
		mainSash.setMaximizedControl(null);
		sideBar.setVisible(visible);
		if (!visible) {
			// A hidden sash child keeps its weight; give its share to the document area.
			int[] weights = mainSash.getWeights();
			AppPreferences.getInstance().getPaneSizes().putWeights(MAIN_SASH_KEY, weights);
			mainSash.setWeights(new int[] { weights[0], weights[1] + weights[2], 0 });
		}
		else if (mainSash.getWeights()[2] == 0) {
			mainSash.setWeights(AppPreferences.getInstance().getPaneSizes().getIntArray(MAIN_SASH_KEY, DEFAULT_WEIGHTS));
		}
		mainSash.layout(true);
	}

	/**
	 * Tells whether the side panes are shown.
	 */
	public boolean isSidePaneVisible() {
		return sideBar != null && !sideBar.isDisposed() && sideBar.getVisible();
	}

	/**
	 * Registers a view refreshed by the window's periodic refresh.
	 */
	public void addRefreshListener(Refreshable listener) {
		refreshListeners.add(listener);
	}

	/**
	 * Removes a view registered with {@link #addRefreshListener(Refreshable)}.
	 */
	public void removeRefreshListener(Refreshable listener) {
		refreshListeners.remove(listener);
	}

	/**
	 * Called by the refresh timer (on its own thread): refreshes the registered views on the UI
	 * thread.
	 */
	public void onRefreshTimer() {
		if (shell.isDisposed() || closing) {
			return;
		}
		shell.getDisplay().asyncExec(this::refreshWindow);
	}

	/**
	 * Refreshes every registered view and the selected tab.
	 */
	public void refreshWindow() {
		if (shell.isDisposed()) {
			return;
		}
		for (Refreshable listener : refreshListeners) {
			try {
				listener.refresh();
			}
			catch (RuntimeException e) {
				Logger.error(e, "Refresh failed");
			}
		}
	}

	/**
	 * Refreshes the registered views, the connection tree's labels and the tabs' colours and lays the
	 * window out again.
	 */
	public void refresh() {
		refreshWindow();
		refreshConnectionTree();
		getOpenViews().stream().map(ActiveView::getTabItem).filter(java.util.Objects::nonNull).forEach(DocWriter::showColor);
		relayout();
	}

	/**
	 * Tells whether the main shell is open (created, not yet closed).
	 */
	public boolean isOpen() {
		return shell != null && !shell.isDisposed() && shell.isVisible() && !closing;
	}

	/**
	 * Re-reads the licence in force (after it changed, e.g. once an e-mail address was verified);
	 * the licence listeners update the features the window offers, and the title is refreshed.
	 */
	public void reloadLicense() {
		FeatureFlags2.reload();
		if (!shell.isDisposed()) {
			shell.setText(FeatureFlags2.getAppName());
		}
		refresh();
	}

	/** Same as {@link #reloadLicense()}. */
	public void updateLicenseStatus() {
		reloadLicense();
	}

	/** Same as {@link #reloadLicense()}. */
	public void refreshLicenseInfo() {
		reloadLicense();
	}

	/**
	 * Returns the first tab in any document area that matches the filter, or null.
	 */
	public DocWriter findTabItem(java.util.function.Predicate<DocWriter> filter) {
		for (ConnectionPicker picker : ConnectionPicker.getAll()) {
			for (ViewTabFolder folder : picker.getFolders()) {
				for (CTabItem item : folder.getItems()) {
					if (item instanceof DocWriter tab && filter.test(tab)) {
						return tab;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the view of the selected tab in the document area of the active shell (or of the
	 * main window), or null.
	 */
	public ActiveView getActiveView() {
		ConnectionPicker picker = ConnectionPicker.forShell(shell.getDisplay().getActiveShell());
		if (picker == null) {
			picker = tabArea;
		}
		return picker == null ? null : picker.getActiveView();
	}

	/**
	 * Returns what the main window is showing at the time (the active view), for telemetry and
	 * tasks; may be null.
	 */
	public ActiveView getCurrentContext() {
		return getActiveView();
	}

	/**
	 * Tells whether the user finished the onboarding.
	 */
	public boolean isOnboardingFinished() {
		return AppPreferences.getInstance().isHasFinishedOnboarding();
	}

	/**
	 * Records whether the user finished the onboarding.
	 */
	public void setOnboardingFinished(boolean finished) {
		AppPreferences.getInstance().setHasFinishedOnboarding(finished);
		AppPreferences.getInstance().save();
	}

	private void startRefreshTimer() {
		refreshTimer = new Timer("main window refresh", true);
		refreshTimer.schedule(new RefreshTask(this), REFRESH_PERIOD_MS, REFRESH_PERIOD_MS);
	}

	private void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Returns the window's view of the saved connections (recently used ones).
	 */
	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/** Same as {@link #getConnectionManager()}. */
	public ConnectionManager connections() {
		return connectionManager;
	}

	/**
	 * Returns the main shell, the control the window draws in.
	 */
	public Control getControl() {
		return shell;
	}

	/**
	 * Opens saved connections in the background and shows each one once it is open.
	 */
	public app.utils.connman.Connector getConnector() {
		return new app.utils.connman.Connector(shell, this::openConnection);
	}

	/**
	 * Opens the connection manager ("Connect...").
	 */
	public void openConnectionManager() {
		app.utils.connman.ConnectionManagerDialog dialog = new app.utils.connman.ConnectionManagerDialog(shell,
				new app.utils.connman.ConnectionModel());
		dialog.open();
		// A connection opened by double click (or Enter) closes the window with it.
		if (dialog.getConnection() != null) {
			openConnection(dialog.getConnection().getConnectionInfo());
		}
	}

	/**
	 * Connects to the given saved connection, or, when it is open already (the connector tells
	 * this method once a connect is done), shows it in the connection tree.
	 */
	public void openConnection(app.utils.connman.ConnectionInfo connection) {
		if (connection == null || shell.isDisposed()) {
			return;
		}
		app.utils.connman.Connection2 open = app.utils.connman.ConnectionRegistry.getInstance().getConnection(connection.getId());
		if (open == null) {
			getConnector().connect(connection.getId(), true, true);
			return;
		}
		if (connectionTree != null && !connectionTree.getTree().isDisposed()) {
			connectionTree.addConnection(open);
		}
	}

	/**
	 * Opens a collection tab for the selected collection; source names the control used.
	 */
	public void openCollection(String source) {
		if (getConnectionSelection() != null) {
			getConnectionSelection().openCollectionAt(source);
		}
	}

	/**
	 * Opens an IntelliShell tab for the selected connection or database.
	 */
	public void openIntelliShell(String source) {
		if (getConnectionSelection() != null) {
			getConnectionSelection().openIntelliShell(tabArea.getDefaultTarget(), source);
		}
	}

	/**
	 * Opens a SQL query tab for the selected collection.
	 */
	public void openSqlQuery(String source) {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.SQL_QUERY)) {
			return;
		}
		Logger.info("Opening the SQL query tab (from {})", source == null ? "window" : source);
		if (getConnectionSelection() != null) {
			getConnectionSelection().openSqlTab(tabArea.getDefaultTarget(), null);
		}
	}

	/**
	 * Opens the aggregation editor for the selected collection.
	 */
	public void openAggregationEditor(String source) {
		if (getConnectionSelection() != null) {
			getConnectionSelection().openAggregationEditor(source);
		}
	}

	/**
	 * Opens the query profiler for the selected database.
	 */
	public void openQueryProfiler() {
		openSpecialFolder(selectedTreeNode());
	}

	/**
	 * Opens the tasks tab.
	 */
	public void openTasks() {
		if (FeatureFlags2.isEnabled(shell, app.utils.Feature.TASKS)) {
			showTasks();
		}
	}

	/** The tasks tab, opened first when no tab shows the tasks; null without the tasks feature. */
	public app.task.ui.TasksTab getTasksTab() {
		return FeatureFlags2.isEnabled(shell, app.utils.Feature.TASKS) ? showTasks() : null;
	}

	/** Selects the tasks tab, opening it first when no tab shows the tasks (the feature check has passed). */
	app.task.ui.TasksTab showTasks() {
		for (ViewTabFolder folder : tabArea.getFolders()) {
			for (CTabItem item : folder.getItems()) {
				if (item.getControl() instanceof app.task.ui.TasksTab tasks) {
					tabArea.showItem(item);
					tasks.refresh();
					return tasks;
				}
			}
		}
		return (app.task.ui.TasksTab) openTab("Tasks", app.task.ui.TasksTab::create).getControl();
	}

	/**
	 * Opens the compare and sync wizard.
	 */
	public void openCompare() {
		createTask(app.task.ui.AppAction.DCS);
	}

	/**
	 * Opens the schema explorer for the selected collection.
	 */
	public void openSchemaExplorer() {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.SCHEMA_EXPLORER)) {
			return;
		}
		if (selectedTreeNode() instanceof t3.utils.tree.CollectionRef collection) {
			t3.schemaexplorer.view.SchemaExplorerTab.open(this, collection.getConnection(), collection.getDatabaseName(),
					collection.getName(), !"view".equalsIgnoreCase(collection.getType()));
		} else {
			app.utils.gui.dialogs.MessageBoxes.showInfo(shell, "Analyze Schema",
					"Please select a collection in the connection tree in the left-hand pane.");
		}
	}

	/**
	 * Opens the users tab of the selected database.
	 */
	public void openUsers() {
		t3.utils.tree.TreeNode node = selectedDatabaseNode("Users");
		if (node != null) {
			openUsersTab(node.getConnection(), node.getDatabaseName(), null);
		}
	}

	/**
	 * Opens the roles tab of the selected database.
	 */
	public void openRoles() {
		t3.utils.tree.TreeNode node = selectedDatabaseNode("Roles");
		if (node != null) {
			openRolesTab(node.getConnection(), node.getDatabaseName(), null);
		}
	}

	/** The tree node a database tab opens on (a database or a node inside one), or null after telling the user to select one. */
	private t3.utils.tree.TreeNode selectedDatabaseNode(String what) {
		if (selectedTreeNode() instanceof t3.utils.tree.TreeNode node && node.getDatabaseName() != null) {
			return node;
		}
		app.utils.gui.dialogs.MessageBoxes.showInfo(shell, what,
				"Please select a database in the connection tree in the left-hand pane.");
		return null;
	}

	/**
	 * Opens the export wizard for the selection.
	 */
	public void openExport() {
		if (getConnectionSelection() != null) {
			getConnectionSelection().exportSelectedConnections();
		}
	}

	/**
	 * Exports the sources in the given format: checks that each kind of source may be exported,
	 * asks for the target folder, then writes in the background and reports the result.
	 * {@code origin} names where the export was started, for the log.
	 */
	public void runExport(List sources, t3.utils.export.wizard.model.types.ExportType type, String origin) {
		if (sources == null || sources.isEmpty() || type == null) {
			return;
		}
		for (t3.utils.export.source.ExportSource source : (List<t3.utils.export.source.ExportSource>) sources) {
			if (!FeatureFlags2.isEnabled(shell, source.getAppFeature())) {
				return;
			}
		}
		if (!t3.utils.export.source.ExportSourceGuard.allowsExport(sources)) {
			app.utils.gui.dialogs.MessageBoxes.showError(shell, "Export",
					"Data from connections that sign in through OIDC cannot be exported.");
			return;
		}
		org.eclipse.swt.widgets.DirectoryDialog dialog = new org.eclipse.swt.widgets.DirectoryDialog(shell);
		dialog.setText("Export to folder");
		String folder = dialog.open();
		if (folder == null) {
			return;
		}
		Logger.info("Export of {} source(s) as {} from {} to {}", sources.size(), type, origin, folder);
		t3.utils.export.wizard.model.ExportFileWriter writer = new t3.utils.export.wizard.model.ExportFileWriter(
				new java.io.File(folder), type, id -> getConnectionManager().getConnection(id, true));
		List<t3.utils.export.source.ExportSource> toExport = new java.util.ArrayList<>(sources);
		writer.exportInBackground(getProgressManager(), toExport, error -> {
			if (error != null) {
				Logger.error(error, "Export failed");
			}
			if (!shell.isDisposed()) {
				shell.getDisplay().asyncExec(() -> {
					if (shell.isDisposed()) {
						return;
					}
					if (error != null) {
						app.utils.gui.dialogs.MessageBoxes.showError(shell, "Export failed", String.valueOf(error.getMessage()));
					} else if (type == t3.utils.export.wizard.model.types.ExportType.MONGODUMP) {
						app.utils.gui.dialogs.MessageBoxes.showInfo(shell, "Export", "mongodump wrote the dump to " + folder + ".");
					} else {
						app.utils.gui.dialogs.MessageBoxes.showInfo(shell, "Export", "Exported " + writer.getDocumentCount()
								+ " document(s) into " + writer.getFileCount() + " file(s) in " + folder + ".");
					}
				});
			}
		});
	}

	/**
	 * Runs the export that the export wizard of a documents view has set up: checks that its source
	 * may be exported, then writes in the background and reports the result. {@code origin} names
	 * where the export was started, for the log.
	 */
	/** Runs the export the wizard set up, as {@link #recordExport} does. */
	public void runTask(t3.utils.export.wizard.model.ExportFileWriter exporter,
			t3.utils.export.ui.wizard.options.ExportOptions settings, String origin, Object connection) {
		recordExport(exporter, settings, origin, connection);
	}

	public void recordExport(t3.utils.export.wizard.model.ExportFileWriter exporter,
			t3.utils.export.ui.wizard.options.ExportOptions settings, String origin, Object connection) {
		t3.utils.export.source.ExportSource source = settings.getSource();
		if (!FeatureFlags2.isEnabled(shell, source.getAppFeature())) {
			return;
		}
		if (!t3.utils.export.source.ExportSourceGuard.allowsExport(List.of(source))) {
			app.utils.gui.dialogs.MessageBoxes.showError(shell, "Export",
					"Data from connections that sign in through OIDC cannot be exported.");
			return;
		}
		Logger.info("Export of {} as {} from {} to {}", source.getQualifiedLabel(), settings.getExportType(), origin, settings.getTargetFile());
		exporter.exportInBackground(getProgressManager(), List.of(source), error -> shell.getDisplay().asyncExec(() -> {
			if (shell.isDisposed()) {
				return;
			}
			if (error != null) {
				app.utils.gui.dialogs.MessageBoxes.showError(shell, "Export failed", String.valueOf(error.getMessage()));
			} else {
				app.utils.gui.dialogs.MessageBoxes.showInfo(shell, "Export", "Exported " + exporter.getDocumentCount()
						+ " document(s) to " + settings.getTargetFile() + ".");
			}
		}));
	}

	/**
	 * Opens the import wizard for the selection.
	 */
	public void openImport() {
		app.utils.Triple target = getConnectionSelection() == null ? null : getConnectionSelection().getSelectedConnectionTarget();
		if (target == null) {
			t3.utils.export.collectionimport.ImportWizard.open(shell, null, null, null);
		} else {
			t3.utils.export.collectionimport.ImportWizard.open(shell, (app.utils.connman.Connection2) target.first,
					(String) target.second, (String) target.third);
		}
	}

	/**
	 * Opens the tab of the given task kind (data masking, reschema...), if its feature is enabled.
	 */
	public void openFeature(app.task.ui.AppAction action) {
		createTask(action);
	}

	/** Asks for the kind of task and opens a new tab of that kind. */
	public void createTask() {
		app.task.ui.NewTaskDialog dialog = new app.task.ui.NewTaskDialog(shell);
		if (dialog.open() == org.eclipse.jface.window.Window.OK && dialog.getSelectedType() != null) {
			createTask(dialog.getSelectedType());
		}
	}

	/**
	 * Creates a new task of the given kind and opens its tab, if its feature is enabled.
	 */
	public void createTask(app.task.ui.AppAction action) {
		if (action == null) {
			return;
		}
		if (action.getAppFeature() != null && !FeatureFlags2.isEnabled(shell, action.getAppFeature())) {
			return;
		}
		openNewTask(action);
	}

	/** Creates a new task of the given kind and opens its tab (the feature check has passed). */
	void openNewTask(app.task.ui.AppAction action) {
		app.task.Task task = newTask(action);
		if (task == null) {
			createIntelliShellScriptTask();
		} else {
			OpenItemTabs.getInstance().open(task);
		}
	}

	/**
	 * A new task of the given kind; data masking, reschema and compare start on the collections
	 * selected in the connection tree. Null for an IntelliShell script, which asks for its connection.
	 */
	public app.task.Task newTask(app.task.ui.AppAction action) {
		String name = action.getDescription();
		return switch (action) {
			case INTELLISHELL_SCRIPT -> null;
			case JSON_IMPORT -> new t3.task.JsonImportTask(name + " Import");
			case CSV_IMPORT -> new t3.task.CsvImportTask(name + " Import");
			case SQL_IMPORT -> new t3.task.SqlImportTask(name + " Import");
			case BSON_FOLDER_IMPORT -> new t3.task.BsonFolderImportTask(name + " Import");
			case BSON_ARCHIVE_IMPORT -> new t3.task.BsonArchiveImportTask(name + " Import");
			case COLLECTION_IMPORT -> new t3.task.CollectionImportTask("Collection Import");
			case MIGRATION_FROM_SQL -> new t3.task.SqlMigrationTask(name);
			case MIGRATION_TO_SQL -> new t3.task.MigrationToSqlTask(name);
			case DATA_MASKING -> new t3.task.DataMaskingTask(name, selectedMaskingJob());
			case RESCHEMA -> {
				t3.task.ReschemaTask reschema = new t3.task.ReschemaTask(name);
				for (t3.utils.tree.CollectionRef c : selectedCollections()) {
					reschema.getUnits().add(new t3.task.ReschemaTask.Unit(c.getConnection().getId(), c.getDatabaseName(), c.getName()));
				}
				yield reschema;
			}
			case EXPORT -> new t3.task.ExportTask(name, selectedExportSources(),
					t3.utils.export.wizard.model.types.ExportType.JSON, null);
			case DCS -> new t3.task.EnhancedDataCompareTask(name, selectedCompareSettings());
		};
	}

	/** The collections (and views) selected in the connection tree. */
	private List<t3.utils.tree.CollectionRef> selectedCollections() {
		List<t3.utils.tree.CollectionRef> collections = new ArrayList<>();
		if (getConnectionSelection() != null) {
			for (t3.utils.tree.TreeNode node : getConnectionSelection().getSelectedNodes()) {
				if (node instanceof t3.utils.tree.CollectionRef collection && collection.getConnection() != null) {
					collections.add(collection);
				}
			}
		}
		return collections;
	}

	/** A masking job on the selected collections' connection, one unit for each selected collection of it, masked into «collection»_masked. */
	private eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob selectedMaskingJob() {
		eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob job =
				new eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob(java.util.UUID.randomUUID());
		for (t3.utils.tree.CollectionRef c : selectedCollections()) {
			if (job.getSourceId() == null) {
				job.setSourceId(c.getConnection().getId());
				job.setTargetId(c.getConnection().getId());
			}
			if (job.getSourceId().equals(c.getConnection().getId())) {
				String namespace = c.getDatabaseName() + "." + c.getName();
				job.addUnit(eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem.create(job, namespace, namespace + "_masked"));
			}
		}
		return job;
	}

	/** Compare settings with a pair for each selected collection, compared to the same collection until the target is changed. */
	private t3.compare.CompareSettings selectedCompareSettings() {
		t3.compare.CompareSettings settings = new t3.compare.CompareSettings();
		List<app.compare.ComparisonConfig> pairs = new ArrayList<>();
		for (t3.utils.tree.CollectionRef c : selectedCollections()) {
			java.util.UUID id = c.getConnection().getId();
			pairs.add(new app.compare.ComparisonConfig(new app.compare.CollectionConfig(id, c.getDatabaseName(), c.getName()),
					new app.compare.CollectionConfig(id, c.getDatabaseName(), c.getName()), true, null,
					app.compare.FieldSelectionMode.ALL_FIELDS, null, null));
			settings.getConfig().setSourceIds(List.of(id));
			settings.getConfig().setTargetIds(List.of(id));
		}
		settings.getConfig().setComparisons(pairs);
		return settings;
	}

	/** The export sources of the nodes selected in the connection tree. */
	private List<t3.utils.export.source.ExportSource> selectedExportSources() {
		List<t3.utils.export.source.ExportSource> sources = new ArrayList<>();
		if (getConnectionSelection() != null) {
			for (t3.utils.tree.TreeNode node : getConnectionSelection().getSelectedNodes()) {
				t3.utils.export.source.ExportSource source = t3.utils.export.sources.ExportSources.fromTreeData(node);
				if (source != null) {
					sources.add(source);
				}
			}
		}
		return sources;
	}

	/**
	 * A new IntelliShell script task: the user picks the connection or database the script runs
	 * on (the one selected in the connection tree is preselected), then the task's tab opens with
	 * one unit for it.
	 */
	private void createIntelliShellScriptTask() {
		t3.utils.export.source.ExportSource initial = null;
		if (getConnectionSelection() != null) {
			java.util.List<t3.utils.tree.TreeNode> selected = getConnectionSelection().getSelectedNodes();
			if (!selected.isEmpty()) {
				initial = t3.utils.export.sources.ExportSources.fromTreeData(selected.get(0));
			}
		}
		t3.eldanex.gui.script.connselect.ConnTreeSelectionDialog dialog = new t3.eldanex.gui.script.connselect.ConnTreeSelectionDialog(shell, initial);
		if (dialog.open() != org.eclipse.jface.window.Window.OK || dialog.getSelectedConnection() == null) {
			return;
		}
		t3.eldanex.gui.scriptjob.ScriptJob job = new t3.eldanex.gui.scriptjob.ScriptJob(java.util.UUID.randomUUID());
		job.getUnits().add(t3.eldanex.gui.scriptjob.ScriptJobUnit.create(null, dialog.getSelectedConnection()));
		OpenItemTabs.getInstance().open(new t3.task.IntelliShellTask("IntelliShell Script", job));
	}

	/**
	 * Called by the connection tree once its control and listeners are set up: lays out the
	 * connection pane around it.
	 */
	public void onConnectionTreeCreated() {
		if (connectionPane != null && !connectionPane.isDisposed()) {
			// The tree is the window's from now on, also while its factory is still setting it up.
			for (org.eclipse.swt.widgets.Control child : connectionPane.getChildren()) {
				if (t3.utils.tree.BaseTreeMenu.of(child) != null) {
					connectionTree = t3.utils.tree.BaseTreeMenu.of(child);
				}
			}
			connectionPane.layout(true, true);
		}
	}

	/**
	 * Opens a collection of a connection in a collection tab; {@code location} names the control
	 * it was opened from.
	 */
	public CollectionTab openCollection(app.utils.connman.Connection2 connection, String database, String collection, String location) {
		Logger.info("Opening {}.{} (from {})", database, collection, location);
		return t3.eldanex.gui.collection.CollectionTabLauncher.open(tabArea, database, collection, connection);
	}

	/**
	 * Opens the collection an action produced (e.g. a copy) in a collection tab; {@code location}
	 * names the control the action started from.
	 */
	public void openCollection(t3.utils.model.CollectionTarget target, String location) {
		app.utils.connman.Connection2 connection = getConnectionManager().getConnection(target.getConnectionId(), false);
		openCollection(connection, target.getDatabase(), target.getCollection(), location);
	}

	/** A collection was changed by an action: its node in the connection tree is read again. */
	public void refreshCollection(t3.utils.tree.CollectionRef collection) {
		collection.invalidate();
		if (!shell.isDisposed()) {
			shell.getDisplay().asyncExec(() -> {
				if (connectionTree != null && !connectionTree.getTree().isDisposed()) {
					connectionTree.getViewer().refresh(collection, true);
				}
			});
		}
	}

	/** The collection's node in the tree, when the tree shows it, reads its indexes again. */
	public void refreshCollection(app.utils.connman.Connection2 connection, String database, String collection) {
		t3.utils.tree.Database server = connectionTree == null ? null : connectionTree.findDatabaseNode(connection);
		t3.utils.tree.DatabaseRef ref = server == null ? null : server.findDatabase(database);
		t3.utils.tree.CollectionRef node = ref == null ? null : ref.findCollection(collection);
		if (node != null) {
			refreshCollection(node);
		}
	}

	/** Shows the error an action ended with. */
	public void showFailure(Throwable error) {
		showActionError("The action failed", error);
	}

	/** Shows the error an action on a list of collections ended with (the collections were refreshed). */
	public void showListFailure(Throwable error) {
		showActionError("The action on the collections failed", error);
	}

	private void showActionError(String title, Throwable error) {
		Logger.error(error, title);
		if (!shell.isDisposed()) {
			shell.getDisplay().asyncExec(() -> {
				if (!shell.isDisposed()) {
					app.utils.gui.dialogs.MessageBoxes.showErrorException(shell, title, error);
				}
			});
		}
	}

	/**
	 * Opens a collection tab in the given tab folder; database and collection may be null (a tab
	 * on the whole connection or database).
	 */
	public void openCollectionTab(ConnectionPicker folder, app.utils.connman.Connection2 connection, String database, String collection) {
		t3.eldanex.gui.collection.CollectionTabLauncher.open(folder == null ? tabArea : folder, database, collection, connection);
	}

	/** Opens the collection's validator and options for editing. */
	public void editCollection(app.utils.connman.Connection2 connection, String database, String collection) {
		if (FeatureFlags2.isEnabled(shell, app.utils.Feature.ADD_EDIT_VALIDATORS)) {
			t3.eldanex.gui.server.ValidatorTab.open(this, connection, database, collection);
		}
	}

	/** Opens a view's documents in a tab. */
	public ViewTab openView(app.utils.connman.Connection2 connection, String database, String view) {
		return FeatureFlags2.isEnabled(shell, app.utils.Feature.COLLECTION_TAB) ? showViewTab(connection, database, view) : null;
	}

	/**
	 * Opens a view's documents in a new view tab (the feature check has passed): its definition
	 * is read from the database's collection list.
	 */
	ViewTab showViewTab(app.utils.connman.Connection2 connection, String database, String view) {
		org.bson.Document info = connection.getClient().getDatabase(database).listCollections()
				.filter(new org.bson.Document("name", view)).first();
		app.utils.connman.ViewInfo viewInfo = new app.utils.connman.ViewInfo();
		viewInfo.name = view;
		if (info != null && info.get("options") instanceof org.bson.Document options) {
			viewInfo.viewOn = options.getString("viewOn");
			viewInfo.pipeline = options.getList("pipeline", Object.class, new ArrayList<>());
		}
		ViewTabFolder folder = tabArea.getDefaultTarget();
		DocWriter item = tabArea.createTab(folder, false);
		item.setShowClose(true);
		ViewTab tab = ViewTab.create(folder, this, connection, item, database, viewInfo);
		tabArea.showItem(item);
		return tab;
	}

	/** Same as {@link #openView(app.utils.connman.Connection2, String, String)} for a view node. */
	public ViewTab openView(t3.utils.tree.ViewNode view) {
		return openView(view.getConnection(), view.getDatabaseName(), view.getViewName());
	}

	/** Opens a view's definition (its pipeline) for editing. */
	public void editView(app.utils.connman.Connection2 connection, String database, String view) {
		org.bson.Document info = connection.getClient().getDatabase(database).listCollections()
				.filter(new org.bson.Document("name", view)).first();
		org.bson.Document options = info == null ? null : info.get("options", org.bson.Document.class);
		if (options == null || options.getString("viewOn") == null) {
			app.utils.gui.dialogs.MessageBoxes.showError(shell, "Edit View", database + "." + view + " is not a view.");
			return;
		}
		t3.eldanex.gui.aggregation.AggregationController editor = createAggregationEditor(null, connection, database,
				options.getString("viewOn"), "connectionTree");
		if (editor != null) {
			editor.editView(view, options.getList("pipeline", org.bson.Document.class, java.util.List.of()));
		}
	}

	/** Opens a collection or view of a connection, whichever the name is. */
	public void openEntity(app.utils.connman.Connection2 connection, String database, String name) {
		openCollection(connection, database, name, "connectionTree");
	}

	/** Opens a GridFS bucket of a connection in a GridFS tab. */
	public void openGridFs(app.utils.connman.Connection2 connection, String database, String bucket) {
		if (FeatureFlags2.isEnabled(shell, app.utils.Feature.GRIDFS_TAB)) {
			t3.eldanex.gui.gridfs.GridFsTab.open(this, connection, database, bucket);
		}
	}

	/** Opens the users tab of a database; {@code user} is the user to select, or null. */
	public void openUsersTab(app.utils.connman.Connection2 connection, String database, String user) {
		if (FeatureFlags2.isEnabled(shell, app.utils.Feature.USERS_TAB)) {
			openTab("Users: " + database, folder -> new t3.eldanex.gui.access.UserTabView(folder, connection, database));
		}
	}

	/** Opens the roles tab of a database; {@code role} is the role to select, or null. */
	public void openRolesTab(app.utils.connman.Connection2 connection, String database, String role) {
		if (FeatureFlags2.isEnabled(shell, app.utils.Feature.ROLES_TAB)) {
			openTab("Roles: " + database, folder -> new t3.eldanex.gui.access.TableView(folder, connection, database));
		}
	}

	/** Same as {@link #openUsers()}. */
	public void showUsersTab() {
		openUsers();
	}

	/** Same as {@link #openRoles()}. */
	public void showRolesTab() {
		openRoles();
	}

	/** Opens the current operations of the selected server. */
	public void openCurrentOperations() {
		Object selected = selectedTreeNode();
		if (selected instanceof t3.utils.tree.CollectionRef collection) {
			open(tabArea, collection.getConnection(), collection.getDatabaseName(), collection.getName());
		} else if (selected instanceof t3.utils.tree.DatabaseRef database) {
			open(tabArea, database.getConnection(), database.getName(), null);
		} else if (selected instanceof t3.utils.tree.TreeNode node) {
			open(tabArea, node.getConnection(), null, null);
		}
	}

	/** Opens the statistics of the selected collection. */
	public void showCollectionStatistics() {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.COLLECTION_STATISTICS)) {
			return;
		}
		if (selectedTreeNode() instanceof t3.utils.tree.CollectionRef collection) {
			t3.eldanex.gui.server.StatisticsTab.open(this, collection.getConnection(), collection.getDatabaseName(), collection.getName());
		} else if (selectedTreeNode() instanceof t3.utils.tree.DatabaseRef database) {
			// a database: the statistics of its collections (as the tree's database menu offers them)
			t3.eldanex.gui.server.StatisticsTab.openCollections(this, database.getConnection(), database.getName());
		}
	}

	/**
	 * Returns the window's tab event state.
	 */
	public TabEvents getTabEvents() {
		return tabEvents;
	}

	/** The tabs told when the collection or view they show is renamed or removed (see {@link TabEvents}). */
	public java.util.List<t3.utils.widgets.TabEvents> getTabListeners() {
		return tabEvents.getTabListeners();
	}

	private volatile boolean documentsShown;
	private volatile app.utils.connman.ConnectionHandle shellConnection;
	private volatile String shellDatabase;

	/**
	 * Records whether the active tab of the shell shows documents, which enables the document
	 * actions, and refreshes the window.
	 */
	public void setDocumentsState(Shell tabShell, boolean hasDocuments) {
		if (tabShell != null && tabShell != shell) {
			return;
		}
		documentsShown = hasDocuments;
		refreshWindow();
	}

	/**
	 * Tells whether the active tab shows documents.
	 */
	public boolean isDocumentsShown() {
		return documentsShown;
	}

	/**
	 * Remembers the connection and database of the active script tab, so other views can work on
	 * the same ones.
	 */
	public void registerShellConnection(app.utils.connman.ConnectionHandle connection, String databaseName) {
		this.shellConnection = connection;
		this.shellDatabase = databaseName;
	}

	/**
	 * Returns the connection registered by the active script tab, or null.
	 */
	public app.utils.connman.ConnectionHandle getShellConnection() {
		return shellConnection;
	}

	/**
	 * Returns the database registered by the active script tab, or null.
	 */
	public String getShellDatabase() {
		return shellDatabase;
	}

	/**
	 * Opens the query history manager of the active tab.
	 */
	public void openHistoryManager() {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		org.eclipse.swt.custom.CTabItem item = tabArea == null || tabArea.getViewTabFolder() == null ? null
				: tabArea.getViewTabFolder().getSelection();
		if (item != null && item.getControl() instanceof BaseTab tab) {
			tab.showQueries(t3.utils.saved.ui.dialog.ShareMode.HISTORY);
		} else {
			app.utils.gui.dialogs.MessageBoxes.showInfo(shell, "History Manager",
					"Please open a collection tab: the history lists the queries run there.");
		}
	}

	/**
	 * Returns the documents view the user works in within the given document area: the one
	 * holding keyboard focus, else the first documents view of the area's active tab; null if
	 * there is none.
	 */
	public app.utils.docsview.AbstractDocumentsView getDocumentsView(ConnectionPicker picker) {
		Object view = findView(picker, app.utils.docsview.AbstractDocumentsView.class);
		if (view != null) {
			return (app.utils.docsview.AbstractDocumentsView) view;
		}
		ActiveView active = picker == null || picker.isDisposed() ? null : picker.getActiveView();
		return active == null ? null : findDescendant(active, app.utils.docsview.AbstractDocumentsView.class);
	}

	/** Same as {@link #getDocumentsView(ConnectionPicker)}. */
	public app.utils.docsview.AbstractDocumentsView findDocumentsView(ConnectionPicker picker) {
		return getDocumentsView(picker);
	}

	/** Same as {@link #getDocumentsView(ConnectionPicker)}. */
	public app.utils.docsview.AbstractDocumentsView findDocumentView(ConnectionPicker picker) {
		return getDocumentsView(picker);
	}

	/**
	 * Returns the control of the given type that holds keyboard focus in the document area (the
	 * focus control or one of its parents), else the area's active view if it has that type;
	 * null otherwise.
	 */
	public Object findView(ConnectionPicker picker, Class<?> type) {
		if (picker == null || picker.isDisposed()) {
			return null;
		}
		for (Control c = shell.getDisplay().getFocusControl(); c != null && c != picker; c = c.getParent()) {
			if (type.isInstance(c)) {
				return c;
			}
		}
		return findTab(picker, type);
	}

	/**
	 * Returns the active tab of the document area (a view, or a collection tab) if it has the
	 * given type, else null.
	 */
	public Object findTab(ConnectionPicker picker, Class<?> type) {
		if (picker == null || picker.isDisposed()) {
			return null;
		}
		ViewTabFolder folder = picker.getViewTabFolder();
		Control active = folder == null || folder.getSelection() == null ? null : folder.getSelection().getControl();
		return type.isInstance(active) ? active : null;
	}

	private static <T> T findDescendant(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				T found = findDescendant(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// -----------------------------------------------------------------------------------------
	// The connection tree (ConnectionSelection) and what it asks of the window

	/**
	 * The panel of open connections (the connection tree, a {@link ConnectionSelection}); null
	 * until it is created.
	 */
	t3.utils.tree.BaseTreeMenu connectionTree;

	/**
	 * Returns the panel of open connections, or null while it is not created.
	 */
	public ConnectionSelection getConnectionSelection() {
		return (ConnectionSelection) connectionTree;
	}

	/** Same as {@link #getConnectionSelection()}. */
	public ConnectionSelection getConnectionTree() {
		return (ConnectionSelection) connectionTree;
	}

	/** Main menu "Drop Collection": drops the collections selected in the tree. */
	public void dropCollection() {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.dropSelectedCollections();
		}
	}

	/** Main menu "Drop View": drops the views selected in the tree (as the tree's own menu does). */
	public void dropView() {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.dropSelectedCollections();
		}
	}

	/** Main menu "Drop Database": drops the databases selected in the tree. */
	public void dropDatabase() {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.dropSelectedDatabases();
		}
	}

	/** Main menu "Drop Index": drops the indexes selected in the tree. */
	public void dropIndex() {
		if (activeIndexTab() != null) {
			activeIndexTab().onDropIndex();
		} else if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.dropSelectedIndexes();
		}
	}

	/** Main menu "Drop Bucket": drops the GridFS buckets selected in the tree. */
	public void dropBucket() {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.dropSelectedBuckets();
		}
	}

	/** Main menu "Clear Collection": deletes the documents of the collections selected in the tree. */
	public void clearCollection() {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.clearSelectedCollections();
		}
	}

	/** Opens saved connections for the window (same as {@link #getConnector()}). */
	public app.utils.connman.Connector getConnectionController() {
		return getConnector();
	}

	/** The document area; its active folder is where tabs opened from the tree go. */
	public ConnectionPicker getTabManager() {
		return tabArea;
	}

	/** Same as {@link #getTabManager()}: its default target is the folder new tabs go to. */
	public ConnectionPicker getTabSettings() {
		return tabArea;
	}

	/** The connection tree panel (its selection names the connections a new tab starts from). */
	public t3.utils.tree.BaseTreeMenu getConnectionsPanel() {
		return connectionTree;
	}

	/**
	 * Runs the given units of a data masking job in the background, shown as a progress task.
	 *
	 * @param quiet true to skip the message when the run succeeded
	 */
	public void runMasking(eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob job, java.util.List units, boolean quiet) {
		t3.task.TaskRunner.runMasking(shell, getProgressManager(), job, units, quiet);
	}

	/**
	 * Runs the collection import operations of an import job in the background, shown as a
	 * progress task.
	 *
	 * @param quiet true to skip the message when the run succeeded
	 */
	public void runJob(app.utils.export.ImportJob job, boolean quiet) {
		t3.task.CollectionImportTask.runInBackground(shell, getProgressManager(), job, quiet);
	}

	/**
	 * Opens the saved SQL connection with the given id (JDBC) on a background thread; the
	 * callbacks run on that thread with the open connection or the failure.
	 */
	public void loadConnection(java.util.UUID id, java.util.function.Consumer<t3.sqlnosql.connection.SqlConnection> onLoaded,
			java.util.function.Consumer<Throwable> onError) {
		new app.utils.NamedThread(() -> {
			t3.sqlnosql.connections.SqlConnection info = t3.sqlnosql.connections.SqlConnectionStore.getInstance().find(id);
			if (info == null) {
				onError.accept(new IllegalStateException("The SQL connection is no longer saved"));
				return;
			}
			t3.sqlnosql.connection.SqlConnection connection;
			try {
				connection = t3.sqlnosql.connection.SqlConnection.open(info);
			} catch (Exception e) {
				org.pmw.tinylog.Logger.warn(e, "Could not open SQL connection {}", info.getName());
				onError.accept(e);
				return;
			}
			onLoaded.accept(connection);
		}, "SqlConnectionLoader").start();
	}

	/** The target collection an import tab saved last: connection, database, collection. */
	private t3.utils.export.selection.CollectionLocation lastImportTarget;

	/**
	 * Remembers the target collection an import tab saved; a null connection forgets it.
	 */
	public void saveTarget(app.utils.connman.ConnectionHandle connection, String database, String collection) {
		lastImportTarget = connection == null ? null
				: new t3.utils.export.selection.CollectionLocation(connection.getId(), database, collection);
	}

	/** The tree selection changed or got the focus: menus and views follow it. */
	public void updateSelection() {
		refreshWindow();
	}

	/** A connection was closed: its node leaves the connection tree. */
	void onConnectionClosed(app.utils.connman.Connection2 connection) {
		if (connectionTree != null && !connectionTree.getTree().isDisposed()) {
			connectionTree.removeConnection(connection);
		}
	}

	/** Refreshes the connection tree, if there is one. */
	public void refreshConnectionTree() {
		if (connectionTree != null && !connectionTree.getTree().isDisposed()) {
			connectionTree.getViewer().refresh();
		}
	}

	/** Main menu "Edit Index": opens the index editor for the index selected in the tree. */
	public void editIndex() {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.COLLECTION_TAB)) {
			return;
		}
		if (activeIndexTab() != null) {
			activeIndexTab().onEditIndex();
		} else if (selectedTreeNode() instanceof t3.utils.tree.IndexEntryNode index) {
			t3.eldanex.gui.index.IndexManagerTab tab = t3.eldanex.gui.index.IndexManagerLauncher.open(tabArea, index.getConnection(),
					index.getDatabaseName(), index.getCollectionName(), index.getIndexName());
			if (tab != null) {
				tab.onEditIndex();
			}
		}
	}

	/**
	 * The collection's {@code listCollections} entry as the connection has it cached (type,
	 * options), or null when it was not read yet.
	 */
	public org.bson.Document getCollectionInfo(t3.utils.tree.CollectionRef collection) {
		return collection.getConnection().getCachedCollectionInfo(collection.getDatabaseName(), collection.getName());
	}

	/**
	 * Opens the tab of a folder of the tree (stored functions) and returns its view, or null when
	 * the tab is not available.
	 */
	public t3.eldanex.gui.views.ItemView openItem(Object node) {
		if (!(node instanceof t3.utils.tree.nodes.FunctionListNode || node instanceof t3.utils.tree.FunctionNode)) {
			if (node instanceof t3.utils.tree.HistoryNode history) {
				if (FeatureFlags2.isEnabled(shell, app.utils.Feature.COLLECTION_TAB)) {
					t3.utils.tree.CollectionRef collection = history.getCollection();
					app.history.CollectionHistoryTab.open(this, collection.getConnection(), collection.getDatabaseName(), collection.getName());
				}
				return null;
			}
			Logger.info("No tab opens the tree node {}", node);
			return null;
		}
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.COLLECTION_TAB)) {
			return null;
		}
		t3.utils.tree.TreeNode functions = (t3.utils.tree.TreeNode) node;
		return t3.eldanex.gui.server.FunctionsTab.open(this, functions.getConnection(), functions.getDatabaseName());
	}

	/** Opens a special folder of the tree (system.profile opens the query profiler). */
	public void openSpecialFolder(Object node) {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.QUERY_PROFILER)) {
			return;
		}
		if (node instanceof t3.utils.tree.TreeNode treeNode && treeNode.getDatabaseName() != null) {
			t3.eldanex.gui.server.ProfilerTab.open(this, treeNode.getConnection(), treeNode.getDatabaseName());
		} else {
			app.utils.gui.dialogs.MessageBoxes.showInfo(shell, "Query Profiler",
					"Please select a database in the connection tree in the left-hand pane.");
		}
	}

	/** Opens an index of the tree (double click): its details. */
	public void openServerNode(Object node) {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.COLLECTION_TAB)) {
			return;
		}
		if (node instanceof t3.utils.tree.IndexEntryNode index) {
			t3.eldanex.gui.index.IndexManagerTab tab = t3.eldanex.gui.index.IndexManagerLauncher.open(tabArea, index.getConnection(),
					index.getDatabaseName(), index.getCollectionName(), index.getIndexName());
			if (tab != null) {
				tab.onViewDetails();
			}
		}
	}

	/** Opens a tool node of the tree. */
	public void openToolNode(Object node) {
		if (!(node instanceof t3.utils.tree.ToolNode tool)) {
			return;
		}
		switch (String.valueOf(tool.getToolId())) {
			case "QUERY_PROFILER" -> openSpecialFolder(tool);
			case "CURRENT_OPERATIONS" -> open(tabArea, tool.getConnection(), tool.getDatabaseName(), null);
			case "SERVER_STATUS_CHARTS" -> openServerStatusCharts(tool.getConnection(), null);
			default -> Logger.info("No tab opens the tool {}", tool.getToolId());
		}
	}

	/** Opens the GridFS bucket of the tree's selection. */
	public void openBucket(String bucketName) {
		Object selected = selectedTreeNode();
		if (selected instanceof t3.utils.tree.TreeNode node) {
			openGridFs(node.getConnection(), node.getDatabaseName(), bucketName);
		}
	}

	/** Opens the database or folder selected in the tree: a collection tab on its database. */
	public void openSelected() {
		Object selected = selectedTreeNode();
		if (selected instanceof t3.utils.tree.TreeNode node) {
			openCollectionTab(tabArea, node.getConnection(), node.getDatabaseName(), null);
		}
	}

	/** Selects the node of an open connection in the connection tree; null, unknown or closed ones are ignored. */
	public void selectConnection(java.util.UUID id) {
		app.utils.connman.Connection2 connection = id == null ? null : app.utils.connman.ConnectionRegistry.getInstance().getConnection(id);
		t3.utils.tree.Database node = connection == null || connectionTree == null ? null : connectionTree.findDatabaseNode(connection);
		if (node != null) {
			connectionTree.getViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(node), true);
		}
	}

	/** The first node selected in the connection tree, or null. */
	private Object selectedTreeNode() {
		if (connectionTree == null || connectionTree.getTree().isDisposed()) {
			return null;
		}
		return connectionTree.getViewer().getStructuredSelection().getFirstElement();
	}

	private final ConnectionServices connectionServices = new ConnectionServices(this);

	/** The services the connection tree uses for the servers behind its nodes. */
	public ConnectionServices getConnectionServices() {
		return connectionServices;
	}

	/** The services of the running window (see {@link #getConnectionServices()}). */
	public static ConnectionServices getSession() {
		return getInstance().getConnectionServices();
	}

	/** Same as {@link #getConnectionServices()}. */
	public ConnectionServices getServices() {
		return connectionServices;
	}

	/** A stored function was renamed: the database's Functions node in the tree is read again. */
	public void onFunctionRenamed(app.utils.connman.Connection2 connection, String database, String oldName, String newName) {
		reloadTreeNode(connection, database, t3.utils.tree.DatabaseRef::getFunctionsNode);
	}

	/** A stored function was saved (added or changed): the database's Functions node in the tree is read again. */
	public void onFunctionSaved(app.utils.connman.Connection2 connection, String database, String name) {
		reloadTreeNode(connection, database, t3.utils.tree.DatabaseRef::getFunctionsNode);
	}

	/** Stored functions were removed: the database's Functions node in the tree is read again. */
	public void onFunctionsRemoved(app.utils.connman.Connection2 connection, String database, List<String> names) {
		reloadTreeNode(connection, database, t3.utils.tree.DatabaseRef::getFunctionsNode);
	}

	/** A user was created: the database's Users node in the tree is read again. */
	public void onUserAdded(app.utils.connman.Connection2 connection, String database, t3.utils.data.model.UserEntry user) {
		reloadTreeNode(connection, database, t3.utils.tree.DatabaseRef::getUsersNode);
	}

	/** A user was changed: the database's Users node in the tree is read again. */
	public void onUserUpdated(app.utils.connman.Connection2 connection, String database, String oldName,
			t3.utils.data.model.UserEntry user) {
		reloadTreeNode(connection, database, t3.utils.tree.DatabaseRef::getUsersNode);
	}

	/** Users were dropped: the database's Users node in the tree is read again. */
	public void onUsersDropped(app.utils.connman.Connection2 connection, String database, List<String> names) {
		reloadTreeNode(connection, database, t3.utils.tree.DatabaseRef::getUsersNode);
	}

	/** A role was created: the database's Roles node in the tree is read again. */
	public void onRoleAdded(app.utils.connman.Connection2 connection, String database, t3.utils.data.model.RoleEntry role) {
		reloadTreeNode(connection, database, t3.utils.tree.DatabaseRef::getRolesNode);
	}

	/** A role was changed: the database's Roles node in the tree is read again. */
	public void onRoleUpdated(app.utils.connman.Connection2 connection, String database, t3.utils.data.model.RoleEntry role) {
		reloadTreeNode(connection, database, t3.utils.tree.DatabaseRef::getRolesNode);
	}

	/** Roles were removed: the database's Roles node in the tree is read again. */
	public void onRolesRemoved(app.utils.connman.Connection2 connection, String database, List<String> names) {
		reloadTreeNode(connection, database, t3.utils.tree.DatabaseRef::getRolesNode);
	}

	/** Reads a folder node of a database shown in the tree again and refreshes it. */
	private void reloadTreeNode(app.utils.connman.Connection2 connection, String database,
			java.util.function.Function<t3.utils.tree.DatabaseRef, t3.utils.tree.nodes.LoadableNode<?>> folder) {
		t3.utils.tree.Database server = connectionTree == null ? null : connectionTree.findDatabaseNode(connection);
		t3.utils.tree.DatabaseRef ref = server == null ? null : server.findDatabase(database);
		if (ref == null) {
			return;
		}
		folder.apply(ref).loadChildren(node -> {
			if (!shell.isDisposed()) {
				shell.getDisplay().asyncExec(() -> {
					if (connectionTree != null && !connectionTree.getTree().isDisposed()) {
						connectionTree.getViewer().refresh(node, true);
					}
				});
			}
		});
	}

	/**
	 * Makes sure a connection is open before {@code what} uses it: a closed one is offered to be
	 * opened again. Returns whether the saved connection is open now.
	 */
	public static boolean ensureConnected(Shell parent, app.utils.connman.Connection2 connection, String what) {
		if (connection == null) {
			return false;
		}
		if (connection.isConnected()) {
			return true;
		}
		if (!app.utils.gui.dialogs.MessageBoxes.askYesNo(parent, what,
				"The connection \"" + connection.getName() + "\" is closed. Connect again?")) {
			return false;
		}
		AppWindow window = getInstance();
		return window != null && window.getConnector().openConnection(connection.getId(), true) != null;
	}

	/** Opens the action's tab (same as {@link #openFeature(app.task.ui.AppAction)}). */
	public void openAction(app.task.ui.AppAction action) {
		openFeature(action);
	}

	/** Tree menu "Validator": opens the validator of the selected collection for editing. */
	public void openValidator() {
		if (selectedTreeNode() instanceof t3.utils.tree.CollectionRef collection && !collection.isUnavailable()) {
			editCollection(collection.getConnection(), collection.getDatabaseName(), collection.getName());
		}
	}

	/** Tree menu "DB Statistics": shows the statistics of the selected database. */
	public void showDatabaseStatistics() {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.DATABASE_STATISTICS)) {
			return;
		}
		if (selectedTreeNode() instanceof t3.utils.tree.TreeNode node && node.getDatabaseName() != null) {
			t3.eldanex.gui.server.StatisticsTab.open(this, node.getConnection(), node.getDatabaseName(), null);
		}
	}

	/** Tree menu "Add / Edit Stored Functions": opens the stored functions of the selected database. */
	public void manageFunctions() {
		if (FeatureFlags2.isEnabled(shell, app.utils.Feature.COLLECTION_TAB)
				&& selectedTreeNode() instanceof t3.utils.tree.TreeNode node && node.getDatabaseName() != null) {
			t3.eldanex.gui.server.FunctionsTab.open(this, node.getConnection(), node.getDatabaseName());
		}
	}

	/** Tree menu "Add Index...": opens the index editor for a new index of the selected collection. */
	public void addIndex() {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.COLLECTION_TAB)) {
			return;
		}
		Object node = selectedTreeNode();
		t3.utils.tree.CollectionRef collection = node instanceof t3.utils.tree.CollectionRef c ? c
				: node instanceof t3.utils.tree.IndexGroup g ? g.getCollection()
				: node instanceof t3.utils.tree.IndexEntryNode i ? i.getCollection() : null;
		if (collection != null) {
			t3.eldanex.gui.index.IndexManagerTab tab = t3.eldanex.gui.index.IndexManagerLauncher.open(tabArea, collection.getConnection(),
					collection.getDatabaseName(), collection.getCollectionName(), null);
			if (tab != null) {
				tab.onAddIndex();
			}
		}
	}

	/** Opens the server status charts of a connection; {@code member} names the server of a cluster, or null. */
	public void openServerStatusCharts(app.utils.connman.Connection2 connection, t3.utils.connman.model.AuthMethod member) {
		if (connection != null && FeatureFlags2.isEnabled(shell, app.utils.Feature.SERVER_STATUS_CHARTS)) {
			t3.eldanex.gui.server.StatusChartsTab.open(this, connection, member);
		}
	}

	/** Opens a SQL query tab on a connection, database and (optionally) collection, with the given query. */
	public void openSqlTab(ViewTabFolder folder, app.utils.connman.Connection2 connection, String database,
			String collection, String query) {
		if (connection == null || database == null || !FeatureFlags2.isEnabled(shell, app.utils.Feature.SQL_QUERY)) {
			return;
		}
		ViewTabFolder target = folder != null && !folder.isDisposed() ? folder : tabArea.getViewTabFolder();
		app.utils.widgets.tabs.ConnectionTabItem item = new app.utils.widgets.tabs.ConnectionTabItem(target, SWT.CLOSE);
		t3.eldanex.gui.sqltab.SqlTab tab = t3.eldanex.gui.sqltab.SqlTab.create(target, SWT.NONE, connection, database,
				collection, this, item);
		if (query != null && !query.isEmpty()) {
			tab.showItem(new t3.eldanex.gui.sqltab.SqlQuery(query, java.time.Instant.now()), false);
		}
		tabArea.showItem(item);
		onTabOpened(shell);
	}

	/** Opens the Map-Reduce editor on a database and (optionally) collection. */
	public void openMapReduce(ViewTabFolder folder, app.utils.connman.Connection2 connection, String database,
			String collection, Object map, Object reduce, Object options) {
		if (connection != null && FeatureFlags2.isEnabled(shell, app.utils.Feature.MAP_REDUCE)) {
			t3.eldanex.gui.server.MapReduceTab.open(this, connection, database, collection, map, reduce);
		}
	}

	/**
	 * Opens an IntelliShell tab on a connection in the given folder (the area's active folder when
	 * null). With an action and a name, the editor starts with the matching command (find on a
	 * collection or view, getUser, getRole); {@code commandTemplate} and {@code commandFolder}
	 * give the command directly instead. {@code member} names the replica set member to connect
	 * to, {@code color} the tab's colour. {@code onOpened} receives the new tab, {@code onError}
	 * what kept it from opening.
	 */
	public void openIntelliShell(ViewTabFolder folder, app.utils.connman.Connection2 connection, String database,
			app.eldanex.gui.handlers.TreeActionType action, String name,
			java.util.function.Supplier<t3.utils.connman.model.AuthMethod> member, t3.utils.swt.ColorSource color,
			java.util.function.Consumer<Object> onOpened, java.util.function.Consumer<Throwable> onError,
			String commandTemplate, app.eldanex.gui.handlers.FolderNode commandFolder, String source) {
		if (!FeatureFlags2.isEnabled(shell, app.utils.Feature.INTELLISHELL)) {
			return;
		}
		Logger.info("Opening IntelliShell on {} (from {})", connection == null ? "no connection" : connection.getName(),
				source == null ? "window" : source);
		app.eldanex.gui.handlers.FolderNode template = commandFolder;
		String command = commandTemplate;
		if (template == null && action != null && name != null && !name.isEmpty()) {
			switch (action) {
				case COLLECTION_FIND -> template = new app.eldanex.gui.handlers.FolderNode("db.getCollection(\"%s\").find({})", tab -> AppPreferences.getInstance().isAutoExecuteEnabled());
				case GET_USER -> template = new app.eldanex.gui.handlers.FolderNode("db.getUser(\"%s\")", tab -> AppPreferences.getInstance().isAutoExecuteEnabled());
				case GET_ROLE -> template = new app.eldanex.gui.handlers.FolderNode("db.getRole(\"%s\", { showPrivileges: true })", tab -> AppPreferences.getInstance().isAutoExecuteEnabled());
			}
			command = name;
		}
		try {
			ViewTabFolder target = folder != null && !folder.isDisposed() ? folder : tabArea.getViewTabFolder();
			DocWriter item = tabArea.createItem(target, false);
			item.setShowClose(true);
			item.setText(connection == null ? "IntelliShell" : "IntelliShell: " + connection.getName());
			app.eldanex.gui.handlers.IntelliShellComposite tab = app.eldanex.gui.handlers.IntelliShellComposite.create(target, item,
					connection, database, template, command, member, color, false);
			item.setControl(tab);
			tabArea.showItem(item);
			onTabOpened(shell);
			if (onOpened != null) {
				onOpened.accept(tab);
			}
		} catch (RuntimeException e) {
			Logger.error(e, "Could not open IntelliShell");
			if (onError != null) {
				onError.accept(e);
			}
		}
	}

	/**
	 * Pastes copied databases into a server: each database is created on the target server with
	 * the same name and its collections are copied into it, each through the copy dialog with its
	 * mode choice, as a paste of collections onto a server does.
	 */
	public void paste(t3.utils.tree.Database target, List<t3.utils.tree.DatabaseRef> databases) {
		if (target == null || databases == null || databases.isEmpty()) {
			return;
		}
		for (t3.utils.tree.DatabaseRef source : new ArrayList<>(databases)) {
			t3.utils.tree.DatabaseRef copy = target.addDatabase(source.getName(), null);
			List<t3.utils.tree.CollectionRef> collections = collectionsOf(source);
			copy.setEmpty(collections.isEmpty());
			for (t3.utils.tree.CollectionRef collection : collections) {
				if (!new CollectionCopyController(getProgressManager(), getConnectionSelection(), new t3.eldanex.mongodb.app.MongoAppContext(this),
						shell, getTaskQueue()).copyCollections(List.of(collection), new t3.utils.tree.CollectionRef(copy.getCollectionsNode(), collection.getName()))) {
					return;
				}
			}
		}
	}

	/**
	 * Pastes copied collections onto a server: they go into a database of the same name as their
	 * own on the target server.
	 */
	public void paste(List<t3.utils.tree.CollectionRef> collections, t3.utils.tree.Database target) {
		if (target == null || collections == null || collections.isEmpty()) {
			return;
		}
		// Each goes through the copy dialog with its mode choice, as a paste into a database does.
		for (t3.utils.tree.CollectionRef source : new ArrayList<>(collections)) {
			t3.utils.tree.DatabaseRef database = target.addDatabase(source.getDatabaseName(), null);
			database.setEmpty(false);
			if (!new CollectionCopyController(getProgressManager(), getConnectionSelection(), new t3.eldanex.mongodb.app.MongoAppContext(this),
					shell, getTaskQueue()).copyCollections(List.of(source), new t3.utils.tree.CollectionRef(database.getCollectionsNode(), source.getName()))) {
				return;
			}
		}
	}

	/**
	 * Pastes a copied database into an existing database: all its collections are copied into the
	 * target. {@code options} carries no choice in this build.
	 */
	public void paste(t3.utils.tree.DatabaseRef source, t3.utils.tree.DatabaseRef target, LazyValue options) {
		if (source == null || target == null) {
			return;
		}
		runTreeOperation("Paste Database", () -> copyCollections(collectionsOf(source), target, true));
	}

	/**
	 * Pastes copied collections, views (their definitions) or GridFS collections into a database.
	 * Either list may be null.
	 */
	public void paste(List<?> collections, List<?> views, t3.utils.tree.DatabaseRef target) {
		if (target == null) {
			return;
		}
		List<t3.utils.tree.CollectionRef> sources = new ArrayList<>();
		if (collections != null) {
			for (Object o : collections) {
				if (o instanceof t3.utils.tree.CollectionRef c) {
					sources.add(c);
				}
			}
		}
		List<t3.utils.tree.NamedEntity> viewSources = new ArrayList<>();
		if (views != null) {
			for (Object o : views) {
				if (o instanceof t3.utils.tree.NamedEntity v) {
					viewSources.add(v);
				}
			}
		}
		for (t3.utils.tree.CollectionRef source : sources) {
			// each collection goes to the collection of its own name in the target database
			if (!new CollectionCopyController(getProgressManager(), getConnectionSelection(), new t3.eldanex.mongodb.app.MongoAppContext(this),
					shell, getTaskQueue()).copyCollections(List.of(source), new t3.utils.tree.CollectionRef(target.getCollectionsNode(), source.getName()))) {
				return;
			}
		}
		if (!viewSources.isEmpty()) {
			runTreeOperation("Paste", () -> {
				for (t3.utils.tree.NamedEntity view : viewSources) {
					copyView(view, target);
				}
			});
		}
	}

	/**
	 * Pastes copied collections at a collection: they are copied into the collection's database.
	 */
	public void paste(List<t3.utils.tree.CollectionRef> collections, t3.utils.tree.CollectionRef target) {
		if (target == null || collections == null || collections.isEmpty()) {
			return;
		}
		new CollectionCopyController(getProgressManager(), getConnectionSelection(), new t3.eldanex.mongodb.app.MongoAppContext(this),
				shell, getTaskQueue()).copyCollections(new ArrayList<>(collections), target);
	}

	/**
	 * Pastes copied indexes ({@link t3.utils.tree.IndexRef}s) into the target collection: each
	 * index is created there with its key and options.
	 */
	public void paste(List<?> indexes, t3.utils.tree.IndexDef target) {
		if (target == null || indexes == null || indexes.isEmpty()) {
			return;
		}
		List<Object> sources = new ArrayList<>(indexes);
		runTreeOperation("Paste Indexes", () -> {
			List<org.bson.Document> specs = new ArrayList<>();
			for (Object o : sources) {
				if (o instanceof t3.utils.tree.IndexRef ref) {
					org.bson.Document definition = ref.readDefinition();
					if (definition != null) {
						definition.remove("v");
						definition.remove("ns");
						specs.add(definition);
					}
				}
			}
			if (!specs.isEmpty()) {
				target.getConnection().runCommand(target.getDatabaseName(),
						new org.bson.Document("createIndexes", target.getCollectionName()).append("indexes", specs));
				target.getConnection().invalidate(target.getDatabaseName());
				refreshCollection(target.getConnection(), target.getDatabaseName(), target.getCollectionName());
			}
		});
	}

	/**
	 * Pastes copied indexes into the collection of the request. An index whose name the collection
	 * already has is created under a new name ({@code name_1}, {@code name_2}...).
	 */
	public void submitIndexPaste(List<?> indexes, t3.utils.tree.IndexPasteRequest request) {
		if (request == null || indexes == null || indexes.isEmpty()) {
			return;
		}
		List<Object> sources = new ArrayList<>(indexes);
		runTreeOperation("Paste Indexes", () -> {
			java.util.Set<String> names = new java.util.HashSet<>(request.getExistingIndexNames());
			List<org.bson.Document> specs = new ArrayList<>();
			for (Object o : sources) {
				if (o instanceof t3.utils.tree.IndexRef ref) {
					org.bson.Document definition = ref.readDefinition();
					if (definition == null) {
						continue;
					}
					definition.remove("v");
					definition.remove("ns");
					String name = definition.getString("name");
					String unique = name;
					for (int i = 1; names.contains(unique); i++) {
						unique = name + "_" + i;
					}
					names.add(unique);
					definition.put("name", unique);
					specs.add(definition);
				}
			}
			if (!specs.isEmpty()) {
				request.getConnection().runCommand(request.getDatabaseName(),
						new org.bson.Document("createIndexes", request.getCollectionName()).append("indexes", specs));
				request.getConnection().invalidate(request.getDatabaseName());
				refreshCollection(request.getConnection(), request.getDatabaseName(), request.getCollectionName());
			}
		});
	}

	/** The collections of a database as the server lists them now (system collections and views left out). */
	private static List<t3.utils.tree.CollectionRef> collectionsOf(t3.utils.tree.DatabaseRef database) {
		t3.utils.tree.nodes.CollectionListNode node = database.getCollectionsNode();
		node.invalidate();
		return new ArrayList<>(node.getChildren());
	}

	/**
	 * Copies collections, with their indexes, into a database. A collection copied into its own
	 * database gets a new name ({@code name_copy}, {@code name_copy_1}...); with
	 * {@code renameClashes}, so does one whose name the target already has.
	 */
	private static void copyCollections(List<t3.utils.tree.CollectionRef> sources, t3.utils.tree.DatabaseRef target,
			boolean renameClashes) {
		if (sources.isEmpty()) {
			return;
		}
		List<String> existing = new ArrayList<>();
		target.getMongoDatabase().listCollectionNames().into(existing);
		for (t3.utils.tree.CollectionRef source : sources) {
			boolean sameDatabase = source.getConnection() == target.getConnection()
					&& source.getDatabaseName().equals(target.getName());
			String name = source.getName();
			if (sameDatabase || (renameClashes && existing.contains(name))) {
				String candidate = name + "_copy";
				for (int i = 1; existing.contains(candidate); i++) {
					candidate = name + "_copy_" + i;
				}
				name = candidate;
			}
			source.copyTo(target, name, true);
			existing.add(name);
		}
	}

	/** Creates a copied view again in the target database, from its definition. */
	private static void copyView(t3.utils.tree.NamedEntity view, t3.utils.tree.DatabaseRef target) {
		org.bson.Document info = view.getConnection().getCachedCollectionInfo(view.getDatabaseName(), view.getName());
		if (info == null) {
			for (org.bson.Document d : view.getConnection().listCollectionInfos(view.getDatabaseName())) {
				if (view.getName().equals(d.getString("name"))) {
					info = d;
				}
			}
		}
		org.bson.Document options = info == null ? null : info.get("options", org.bson.Document.class);
		if (options == null || options.getString("viewOn") == null) {
			throw new IllegalStateException("The definition of view " + view.getDatabaseName() + "." + view.getName() + " cannot be read.");
		}
		@SuppressWarnings("unchecked")
		List<org.bson.Document> pipeline = (List<org.bson.Document>) options.get("pipeline", List.class);
		target.createView(view.getName(), options.getString("viewOn"), pipeline == null ? List.of() : pipeline);
	}

	/**
	 * Runs a change of the servers behind the tree off the UI thread; afterwards the tree is
	 * refreshed and a failure is shown.
	 */
	private void runTreeOperation(String title, app.utils.ThrowingRunnable task) {
		// Listed in the Operations pane while it runs.
		t3.utils.tasks.ProgressTask operation = progressManager.newBuilder().title(title).build();
		Thread thread = new Thread(() -> {
			Throwable failure = null;
			operation.start();
			try {
				task.run();
				operation.complete();
			} catch (Throwable e) {
				Logger.warn(e, title);
				failure = e;
				operation.fail(e.getMessage(), e);
			}
			final Throwable error = failure;
			if (shell.isDisposed()) {
				return;
			}
			shell.getDisplay().asyncExec(() -> {
				refreshConnectionTree();
				if (error != null && !shell.isDisposed()) {
					app.utils.gui.dialogs.MessageBoxes.showErrorException(shell, title, error);
				}
			});
		}, "tree: " + title);
		thread.setDaemon(true);
		thread.start();
	}

	// -----------------------------------------------------------------------------------------
	// What the main menu bar (ShellMenuBuilder and its menus) asks of the window

	/**
	 * Tree "New Connection...": opens the connection manager with the editor of a new connection
	 * started (the manager starts one by itself when auto-create is on and there is none).
	 */
	public void createNewConnection() {
		app.utils.connman.ConnectionModel model = new app.utils.connman.ConnectionModel();
		boolean startsByItself = AppPreferences.getInstance().isAutoCreateConnection() && model.getConnections().isEmpty();
		app.utils.connman.ConnectionManagerDialog dialog = new app.utils.connman.ConnectionManagerDialog(shell, model) {
			@Override
			public int open() {
				if (!startsByItself) {
					t3.utils.swt.SwtUtils.runLater(this::createNewConnection);
				}
				return super.open();
			}
		};
		dialog.open();
		if (dialog.getConnection() != null) {
			openConnection(dialog.getConnection().getConnectionInfo());
		}
	}

	/** File / Database menu "Add Database...": adds a database to the selected connection. */
	public void addDatabase() {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.addDatabase();
		}
	}

	/** Database menu "Add Collection...": adds a collection to the selected database; source names the menu. */
	public void addCollection(String source) {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			Logger.info("Adding a collection (from {})", source);
			connectionSelection.addCollection();
		}
	}

	/** Database menu "Add GridFS Bucket...": adds a bucket to the selected database. */
	public void addBucket() {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.addBucket();
		}
	}

	/** Database menu "Add View...": a view is made in the aggregation editor (as in the tree's menu). */
	public void addView() {
		openAggregationEditor(ShellMenuBuilder.SHELL_MENU);
	}

	/** Collection menu "Rename Collection...": renames the collection selected in the tree. */
	public void renameCollection() {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.renameSelectedCollection();
		}
	}

	/** Collection menu "Duplicate Collection": copies the selected collection within its database. */
	public void duplicateCollection() {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.duplicateSelectedCollection();
		}
	}

	/** Index menu "View details": shows the selected index in the index editor. */
	public void viewIndexDetails() {
		if (activeIndexTab() != null) {
			activeIndexTab().onViewDetails();
		} else {
			openServerNode(selectedTreeNode());
		}
	}

	/** The index manager tab when it is the selected tab: the Index menu acts on its selection. */
	public t3.eldanex.gui.index.IndexManagerTab activeIndexTab() {
		return (t3.eldanex.gui.index.IndexManagerTab) findTab(tabArea, t3.eldanex.gui.index.IndexManagerTab.class);
	}

	/** Index menu "Hide Index" / "Unhide Index": hides or unhides the selected index. */
	public void setIndexHidden(boolean hidden) {
		if (activeIndexTab() != null) {
			activeIndexTab().toggleSelectedHidden();
		} else if (connectionTree instanceof ConnectionSelection connectionSelection) {
			Logger.info("{} the selected index", hidden ? "Hiding" : "Unhiding");
			connectionSelection.toggleSelectedIndexesHidden();
		}
	}

	/** Collection menu "Compare To...". */
	public void openCompareDialog() {
		openCompare();
	}

	/** Collection menu "Add / Edit Validator...". */
	public void openValidatorEditor() {
		openValidator();
	}

	/**
	 * The collection view the Collection and Index menus act on: the connection tree, whose
	 * selected collections, views and indexes they export, copy or build on.
	 */
	public ConnectionSelection getActiveCollectionView() {
		return getConnectionSelection();
	}

	/** Collection menu "Import...": imports into the selected collection. */
	public void importCollection(ViewTabFolder folder) {
		openImport();
	}

	/** Database menu "Import Collections...": imports into the selected database. */
	public void importCollections(app.utils.connman.Connection2 connection) {
		app.utils.Triple target = getConnectionSelection() == null ? null : getConnectionSelection().getSelectedConnectionTarget();
		t3.utils.export.collectionimport.ImportWizard.open(shell, connection,
				target == null || target.first != connection ? null : (String) target.second, null);
	}

	/** Database menu "Manage Users". */
	public void manageUsers() {
		openUsers();
	}

	/** Database menu "Manage Roles". */
	public void manageRoles() {
		openRoles();
	}

	/** Database menu "Add / Edit Stored Functions". */
	public void editStoredFunctions() {
		manageFunctions();
	}

	/** Collection menu "Open Map-Reduce"; source names the menu. */
	public void openMapReduce(String source) {
		if (selectedTreeNode() instanceof t3.utils.tree.CollectionRef collection) {
			openMapReduce(null, collection.getConnection(), collection.getDatabaseName(), collection.getName(), null, null, null);
		} else if (selectedTreeNode() instanceof t3.utils.tree.TreeNode node && node.getDatabaseName() != null) {
			openMapReduce(null, node.getConnection(), node.getDatabaseName(), null, null, null, null);
		}
	}

	/** Collection menu feature items (data masking, reschema): opens the action's tab. */
	public void runAction(app.task.ui.AppAction action, ViewTabFolder folder) {
		openFeature(action);
	}

	/** File menu "Server Status": the status of the selected connection's server (a cluster member, or null). */
	public void showServerStatus(ConnectionPicker picker, t3.utils.connman.model.AuthMethod server) {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.showServerStatus(server);
		}
	}

	/** File menu "Server Build Info" of the selected connection's server (a cluster member, or null). */
	public void showServerBuildInfo(ConnectionPicker picker, t3.utils.connman.model.AuthMethod server) {
		if (connectionTree instanceof ConnectionSelection connectionSelection) {
			connectionSelection.showBuildInfo(server);
		}
	}

	/** Server submenu item of the connection tree: the status charts of that cluster member. */
	public void onConnectionSelected(t3.utils.connman.model.AuthMethod server) {
		showServerStatusCharts(null, server);
	}

	/** File menu "Server Status Charts" of the selected connection (a cluster member, or null). */
	public void showServerStatusCharts(ConnectionPicker picker, t3.utils.connman.model.AuthMethod server) {
		ConnectionSelection connectionSelection = getConnectionSelection();
		openServerStatusCharts(connectionSelection == null ? null : connectionSelection.getSelectedConnection(), server);
	}

	/** Database menu "Current Operations": the server operations of a connection (database, collection). */
	public void open(ConnectionPicker picker, app.utils.connman.Connection2 connection, String database, String collection) {
		if (connection == null || !FeatureFlags2.isEnabled(shell, app.utils.Feature.CURRENT_OPERATIONS)) {
			return;
		}
		t3.eldanex.gui.server.CurrentOpsTab.open(this, connection, database, collection);
	}

	/** The window's background operations (those the Operations pane lists). */
	public t3.utils.tasks.TaskManager getOperations() {
		return progressManager;
	}

	/** Returns the active view of the document area if it has the given type, else null. */
	public Object getActiveControl(ConnectionPicker picker, Class<?> type) {
		return findTab(picker, type);
	}

	/** File menu "Manage SQL Connections": the saved SQL connections. */
	public t3.sqlnosql.connection.SqlConnectionChooser getSqlManager() {
		return new t3.sqlnosql.connection.SqlConnectionChooser(shell, "Manage SQL Connections",
				t3.sqlnosql.connections.SqlConnectionStore.getInstance().getConnections());
	}

	/** Help menu "About...": the program's name and version. */
	public void showAbout(Shell parent) {
		Shell owner = parent == null || parent.isDisposed() ? shell : parent;
		org.eclipse.swt.widgets.MessageBox box = new org.eclipse.swt.widgets.MessageBox(owner, SWT.ICON_INFORMATION | SWT.OK);
		box.setText("About " + FeatureFlags2.getProductName());
		box.setMessage(FeatureFlags2.getAppName() + "\nVersion " + FeatureFlags2.getVersion() + "\n\nJava "
				+ System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
		box.open();
	}

	/**
	 * Gives access to the window's main parts (as seen from the start-up code).
	 */
	public final class Presenter {

		private final MainPanel mainPanel = new MainPanel();

		/**
		 * Returns the main panel.
		 */
		public MainPanel getMainPanel() {
			return mainPanel;
		}
	}

	/**
	 * The main panel: toolbar strip, connection pane, document area and side bar.
	 */
	public final class MainPanel {

		/**
		 * Returns the global toolbar strip.
		 */
		public Composite getToolbar() {
			return toolbarContainer;
		}

		/**
		 * Returns the connection tree pane.
		 */
		public Composite getConnectionPane() {
			return connectionPane;
		}

		/**
		 * Returns the document area.
		 */
		public ConnectionPicker getTabArea() {
			return tabArea;
		}

		/**
		 * Returns the side bar.
		 */
		public SideBar getSideBar() {
			return sideBar;
		}
	}

	private final app.eldanex.gui.tabs.TabRegistry tabRegistry = new app.eldanex.gui.tabs.TabRegistry();

	/** Tells the window whether the active tab of a shell shows documents (see {@link #setDocumentsState}). */
	public java.util.function.BiConsumer<Shell, Boolean> getDocumentActions() {
		return this::setDocumentsState;
	}

	/** The open tabs that follow renames and changes in the connection tree. */
	public app.eldanex.gui.tabs.TabRegistry getTabRegistry() {
		return tabRegistry;
	}

	/** Brings the menus and tool bars in line with the active tab. */
	public void updateMenus() {
		refreshWindow();
	}

	/** The application context of this window: the program's connection registry and connecting. */
	public t3.eldanex.mongodb.app.MongoAppContext getApp() {
		t3.eldanex.mongodb.app.MongoAppContext app = new t3.eldanex.mongodb.app.MongoAppContext(this);
		app.init();
		return app;
	}

	/** Whether the first-run setup has been done; same as {@link #getSetupController()}. */
	public SetupController getSetupState() {
		return setupController;
	}

	/** Shows an open connection in the connection tree, connecting it again when it was closed. */
	public void openConnection(app.utils.connman.Connection2 connection) {
		if (connection != null) {
			openConnection(connection.getConnectionInfo());
		}
	}

	/** Opens the Query Manager tab (the saved queries in their folders), if the licence has saved queries. */
	public void openQueryManager() {
		if (FeatureFlags2.isEnabled(shell, app.utils.Feature.SAVED_QUERIES_AND_HISTORY)) {
			showQueryManager();
		}
	}

	/** Reloads the saved queries of the Query Manager tab, when it is open. */
	public void refreshBookmarks() {
		for (ViewTabFolder folder : tabArea.getFolders()) {
			for (CTabItem item : folder.getItems()) {
				if (item.getControl() instanceof t3.eldanex.gui.bookmarks.BookmarkTab tab) {
					tab.onShow();
				}
			}
		}
	}

	/** Selects the Query Manager tab, opening it first when none is open (the feature check has passed). */
	t3.eldanex.gui.bookmarks.BookmarkTab showQueryManager() {
		for (ViewTabFolder folder : tabArea.getFolders()) {
			for (CTabItem item : folder.getItems()) {
				if (item.getControl() instanceof t3.eldanex.gui.bookmarks.BookmarkTab tab) {
					tabArea.showItem(item);
					tab.onShow();
					return tab;
				}
			}
		}
		return (t3.eldanex.gui.bookmarks.BookmarkTab) openTab("Query Manager", t3.eldanex.gui.bookmarks.BookmarkTab::create)
				.getControl();
	}
}
