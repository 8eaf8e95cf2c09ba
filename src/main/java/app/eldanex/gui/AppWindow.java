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
public class AppWindow {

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

	private final SetupController setupController = new SetupController();

	private Composite toolbarContainer;

	private SashForm mainSash;

	private Composite connectionPane;

	private ConnectionPicker tabArea;

	private CTabFolder sideBar;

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
		return instance;
	}

	/**
	 * Returns the main window, or null before {@link #create(Shell)}.
	 */
	public static AppWindow getInstance() {
		return instance;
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

		toolbarContainer = new Composite(shell, SWT.NONE);
		toolbarContainer.setLayout(new FillLayout());
		toolbarContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		mainSash = new SashForm(shell, SWT.HORIZONTAL | SWT.SMOOTH);
		mainSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		connectionPane = new Composite(mainSash, SWT.NONE);
		connectionPane.setLayout(new FillLayout());

		tabArea = new ConnectionPicker(mainSash, SWT.NONE);

		sideBar = new CTabFolder(mainSash, SWT.BORDER | SWT.FLAT);
		sideBar.setSimple(true);

		mainSash.setWeights(DEFAULT_WEIGHTS);

		if (shell.getMenuBar() == null) {
			createBasicMenuBar();
		}

		shell.addShellListener(new ShellCloseListener(this));
		shell.addDisposeListener(e -> {
			disposing = true;
			stopRefreshTimer();
		});
		tabArea.getViewTabFolder().addCTabFolder2Listener(new org.eclipse.swt.custom.CTabFolder2Adapter() {
			@Override
			public void close(org.eclipse.swt.custom.CTabFolderEvent event) {
				if (event.doit) {
					shell.getDisplay().asyncExec(AppWindow.this::showWelcomeIfEmpty);
				}
			}
		});
		startRefreshTimer();
	}

	/**
	 * Builds the menu bar the window needs to be usable: File (exit), View (global toolbar, side
	 * panes, close/next/previous tab) and Help (welcome page). The full menu builder replaces it
	 * by setting its own menu bar on the shell.
	 */
	private void createBasicMenuBar() {
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);

		Menu file = addCascade(bar, "&File");
		addItem(file, "E&xit", this::quit);

		Menu view = addCascade(bar, "&View");
		MenuItem toolbarItem = new MenuItem(view, SWT.CHECK);
		toolbarItem.setText("Show &Global Toolbar");
		toolbarItem.addListener(SWT.Selection, e -> setGlobalToolbarVisible(toolbarItem.getSelection()));
		MenuItem sideItem = new MenuItem(view, SWT.CHECK);
		sideItem.setText("Show &Side Panes");
		sideItem.addListener(SWT.Selection, e -> setSidePaneVisible(sideItem.getSelection()));
		view.addListener(SWT.Show, e -> {
			toolbarItem.setSelection(isGlobalToolbarVisible());
			sideItem.setSelection(isSidePaneVisible());
		});
		new MenuItem(view, SWT.SEPARATOR);
		addItem(view, "&Close Tab", this::closeActiveTab);
		addItem(view, "&Next Tab", () -> selectNeighbourTab(1));
		addItem(view, "&Previous Tab", () -> selectNeighbourTab(-1));

		Menu help = addCascade(bar, "&Help");
		addItem(help, "&Welcome", () -> showQuickstart(true));
	}

	private static Menu addCascade(Menu bar, String text) {
		MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
		cascade.setText(text);
		Menu menu = new Menu(cascade);
		cascade.setMenu(menu);
		return menu;
	}

	private static void addItem(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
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
		result.multipleTabs = views.size() > 1;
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
			AppPreferences.getInstance().getPaneSizes().putWeights(MAIN_SASH_KEY, mainSash.getWeights());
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

	private void closeActiveTab() {
		ActiveView view = tabArea.getActiveView();
		if (view != null) {
			view.close(true);
		}
		else {
			CTabItem item = tabArea.getActiveItem();
			if (item != null && tabArea.getViewTabFolder().confirmClose(item)) {
				item.dispose();
			}
		}
		showWelcomeIfEmpty();
	}

	private void selectNeighbourTab(int step) {
		ViewTabFolder folder = tabArea.getViewTabFolder();
		int count = folder.getItemCount();
		if (count < 2) {
			return;
		}
		int index = Math.max(0, folder.getSelectionIndex());
		tabArea.showItem(folder.getItem((index + step + count) % count));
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
	 * Shows the welcome tab (creating it if needed); with focus, selects it.
	 */
	public void showQuickstart(boolean focus) {
		for (ViewTabFolder folder : tabArea.getFolders()) {
			for (CTabItem item : folder.getItems()) {
				if (item.getControl() instanceof WelcomeTab) {
					if (focus) {
						tabArea.showItem(item);
					}
					return;
				}
			}
		}
		ViewTabFolder folder = tabArea.getViewTabFolder();
		DocWriter item = tabArea.createItem(folder, false);
		item.setShowClose(true);
		item.setText("Welcome");
		item.setControl(new WelcomeTab(folder));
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
				if (item.getControl() instanceof WelcomeTab welcome) {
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
	public CTabFolder getSideBar() {
		return sideBar;
	}

	/**
	 * Same as {@link #getSideBar()}.
	 */
	public CTabFolder getSidebar() {
		return sideBar;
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
		toolbarContainer.setVisible(visible);
		((GridData) toolbarContainer.getLayoutData()).exclude = !visible;
		relayout();
	}

	/**
	 * Tells whether the global toolbar strip is shown.
	 */
	public boolean isGlobalToolbarVisible() {
		return toolbarContainer != null && !toolbarContainer.isDisposed() && toolbarContainer.getVisible();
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
	 * Refreshes the registered views and lays the window out again.
	 */
	public void refresh() {
		refreshWindow();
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
		public CTabFolder getSideBar() {
			return sideBar;
		}
	}
}
