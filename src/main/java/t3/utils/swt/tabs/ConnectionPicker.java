/*
 * Hosts a window's tab folders in a SashForm. Tabs can be created and selected here, split into a
 * new folder, or moved to another folder or to a new pop-out window. Each folder reports
 * activation, selection, focus and disposal back to the area, which keeps activeFolder on the
 * folder used last or falls back to the first remaining folder. Listeners learn of tab changes
 * through SWT.Modify events sent on the area. A static list holds every live area, so questions
 * across windows can be answered: whether all tabs may close, or which area belongs to a shell.
 */
package t3.utils.swt.tabs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The document area of a window: one or more {@link ViewTabFolder}s side by side (the area is
 * split by moving a tab into a new folder). It tracks which folder was used last, creates tabs in
 * its folders, and keeps a registry of all areas so a tab can be found in any window.
 */
public class ConnectionPicker extends Composite {

	/**
	 * Areas add themselves on construction and remove themselves on disposal; getAll also drops
	 * any disposed area still listed before copying.
	 */
	private static final List<ConnectionPicker> ALL = new ArrayList<>();

	/**
	 * Marks the shells created by attach, so closeIfEmptyPopout disposes only those and never the
	 * main window.
	 */
	private static final String POPOUT_KEY = ConnectionPicker.class.getName() + ".popout";

	private static final int POPOUT_MIN_WIDTH = 600;

	private static final int POPOUT_MIN_HEIGHT = 400;

	/**
	 * Added to the content height when a pop-out window is sized, leaving room for the tab header
	 * above the content.
	 */
	private static final int POPOUT_TAB_HEIGHT = 30;

	private final SashForm sash;

	private final List<ViewTabFolder> folders = new ArrayList<>();

	private ViewTabFolder activeFolder;

	/**
	 * Creates the area with one tab folder.
	 */
	public ConnectionPicker(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		// All folders are children of this sash, so split can change how they are arranged and
		// getWeights reads their shares of the space.
		sash = new SashForm(this, SWT.HORIZONTAL | SWT.SMOOTH);
		// The first folder exists from the start, so getViewTabFolder has a folder to return.
		activeFolder = addFolder();
		ALL.add(this);
		addDisposeListener(e -> ALL.remove(this));
	}

	/**
	 * Returns all document areas that exist (main window and popped-out windows).
	 */
	public static Collection<ConnectionPicker> getAll() {
		ALL.removeIf(Control::isDisposed);
		// Returns a snapshot copy, so callers can iterate while areas are created or disposed.
		return Collections.unmodifiableList(new ArrayList<>(ALL));
	}

	/**
	 * Returns the document area of the given shell, or null if it has none.
	 */
	public static ConnectionPicker forShell(Shell shell) {
		for (ConnectionPicker picker : getAll()) {
			if (picker.getShell() == shell) {
				return picker;
			}
		}
		return null;
	}

	private ViewTabFolder addFolder() {
		ViewTabFolder folder = new ViewTabFolder(this, sash, SWT.BORDER | SWT.CLOSE | SWT.FLAT);
		folders.add(folder);
		// Activation, selection and focus all mark the folder as the one used last, which is where
		// createItem sends tabs when given no usable folder.
		folder.addListener(SWT.Activate, e -> activeFolder = folder);
		folder.addListener(SWT.Selection, e -> {
			activeFolder = folder;
			// the menus follow a tab selected without the focus going into it (a click on its header, Next Tab)
			notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
		});
		folder.addListener(SWT.FocusIn, e -> activeFolder = folder);
		// When a folder goes away, the active folder falls back to the first remaining folder, or
		// to null if none is left.
		folder.addDisposeListener(e -> {
			folders.remove(folder);
			if (activeFolder == folder) {
				activeFolder = folders.isEmpty() ? null : folders.get(0);
			}
		});
		return folder;
	}

	/**
	 * Disposes a split folder whose last tab was closed; the last remaining folder always stays.
	 * Tells the area's SWT.Modify listeners that a tab was closed.
	 */
	void removeFolderIfEmpty(ViewTabFolder folder) {
		if (!isDisposed() && !folder.isDisposed() && folder.getItemCount() == 0 && folders.size() > 1) {
			folder.dispose();
			// The sash is laid out again so the remaining folders take over the freed space.
			sash.layout(true);
		}
		// The Modify event is sent even when no folder was removed, so listeners hear of every
		// closed tab.
		if (!isDisposed()) {
			notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
		}
	}

	/**
	 * Returns the folder used last (the first folder if none was used yet).
	 */
	public ViewTabFolder getViewTabFolder() {
		// A missing or disposed active folder is replaced here, so callers get the first folder
		// instead of a stale one while any folder remains.
		if (activeFolder == null || activeFolder.isDisposed()) {
			activeFolder = folders.isEmpty() ? null : folders.get(0);
		}
		return activeFolder;
	}

	/**
	 * Same as {@link #getViewTabFolder()}.
	 */
	public ViewTabFolder getConnectionSelection() {
		return getViewTabFolder();
	}

	/**
	 * Same as {@link #getViewTabFolder()}.
	 */
	public ViewTabFolder getSelection() {
		return getViewTabFolder();
	}

	/**
	 * Same as {@link #getViewTabFolder()}.
	 */
	public ViewTabFolder getTabFolder() {
		return getViewTabFolder();
	}

	/**
	 * Same as {@link #getViewTabFolder()}: the folder new tabs go to.
	 */
	public ViewTabFolder getActiveFolder() {
		return getViewTabFolder();
	}

	/**
	 * Same as {@link #getViewTabFolder()}: the folder tabs opened from the connection tree go to.
	 */
	public ViewTabFolder getDefaultTarget() {
		return getViewTabFolder();
	}

	/**
	 * Returns all folders of this area.
	 */
	public List<ViewTabFolder> getFolders() {
		return Collections.unmodifiableList(folders);
	}

	/**
	 * Creates a closable tab at the end of the given folder, selecting it if asked.
	 */
	public DocWriter createItem(ViewTabFolder folder, boolean select) {
		return createItemAt(folder, -1, select);
	}

	/**
	 * Same as {@link #createItem(ViewTabFolder, boolean)}.
	 */
	public DocWriter createTab(ViewTabFolder folder, boolean select) {
		return createItem(folder, select);
	}

	/**
	 * Same as {@link #createItem(ViewTabFolder, boolean)}.
	 */
	public DocWriter createTabItem(ViewTabFolder folder, boolean select) {
		return createItem(folder, select);
	}

	/**
	 * Creates a closable tab at the given index of the folder (-1: at the end). In a folder with no
	 * tab selected it is selected anyway: content that took the focus while it was built is hidden
	 * by setControl on a tab not selected, the folder then takes the focus and selects the tab in the
	 * midst of the hiding, and GTK keeps the content hidden (blank until the window is resized).
	 */
	public DocWriter createItemAt(ViewTabFolder folder, int index, boolean select) {
		// A null or disposed folder falls back to the active folder, so a caller may pass a folder
		// that has closed in the meantime.
		ViewTabFolder target = folder == null || folder.isDisposed() ? getViewTabFolder() : folder;
		DocWriter item = target.createTab(SWT.CLOSE, index);
		// Example: in a folder with no selection the new tab is selected even when select is
		// false; a folder that already shows a tab keeps showing it.
		if (select || target.getSelection() == null) {
			target.setSelection(item);
			activeFolder = target;
		}
		return item;
	}

	/**
	 * Moves the tab to the end of the given folder; with a null folder the tab moves into a window
	 * of its own (popped out). Returns the tab item that now shows the content.
	 */
	public DocWriter attach(DocWriter source, ViewTabFolder target) {
		return attach(source, target, -1);
	}

	/**
	 * Moves the tab to the given index of the folder (-1: at the end), or into a new window of its
	 * own when the folder is null. A popped-out window left without tabs closes. Returns the tab
	 * item that now shows the content, or null when the source tab is gone.
	 */
	public DocWriter attach(DocWriter source, ViewTabFolder target, int index) {
		if (source == null || source.isDisposed()) {
			return null;
		}
		// Taken before the move, because afterwards the source no longer tells which window may
		// now be an empty pop-out.
		Shell oldShell = source.getParent().getShell();
		DocWriter item;
		if (target == null || target.isDisposed()) {
			// With no usable target the tab pops out: a new shell gets an area of its own, is
			// marked with POPOUT_KEY, and takes the tab's title and the current window's icon.
			Shell window = new Shell(getDisplay(), SWT.SHELL_TRIM);
			window.setData(POPOUT_KEY, Boolean.TRUE);
			window.setText(source.getText());
			window.setImage(getShell().getImage());
			window.setLayout(new FillLayout());
			ConnectionPicker area = new ConnectionPicker(window, SWT.NONE);
			Control content = source.getControl();
			// The content size is read before the move so the new window can match it; a missing
			// or disposed control counts as 0 by 0.
			Point size = content != null && !content.isDisposed() ? content.getSize() : new Point(0, 0);
			item = area.createItem(area.getViewTabFolder(), true);
			source.moveTo(item);
			// Example: content of 500 by 300 gives a window of 600 by 430, because each side is
			// raised to its minimum before the tab height is added to the height.
			window.setSize(Math.max(size.x, POPOUT_MIN_WIDTH), Math.max(size.y, POPOUT_MIN_HEIGHT) + POPOUT_TAB_HEIGHT);
			window.open();
		} else {
			// The tab is created through the target folder's own area when it has one, so
			// activeFolder and the Modify event belong to the window that receives the tab.
			ConnectionPicker area = target.getTabContainer() != null ? target.getTabContainer() : this;
			item = area.createItemAt(target, index, true);
			source.moveTo(item);
			area.showItem(item);
		}
		// Runs after both branches: a pop-out that this move left without tabs is closed.
		closeIfEmptyPopout(oldShell);
		return item;
	}

	/**
	 * Closes a window made by {@link #attach(DocWriter, ViewTabFolder, int)} once no tab is left in it.
	 */
	private static void closeIfEmptyPopout(Shell shell) {
		if (shell == null || shell.isDisposed() || !Boolean.TRUE.equals(shell.getData(POPOUT_KEY))) {
			return;
		}
		// Deferred to a later pass of the event loop; the shell may be gone by then, hence the
		// check inside.
		shell.getDisplay().asyncExec(() -> {
			if (shell.isDisposed()) {
				return;
			}
			ConnectionPicker area = forShell(shell);
			// A shell with no area left, or whose folders are all disposed or empty, is disposed.
			if (area == null || area.getFolders().stream().allMatch(f -> f.isDisposed() || f.getItemCount() == 0)) {
				shell.dispose();
			}
		});
	}

	/**
	 * Selects the tab in its folder and focuses its content; tells the area's SWT.Modify listeners.
	 */
	public void showItem(CTabItem item) {
		if (item == null || item.isDisposed()) {
			return;
		}
		// Only a ViewTabFolder parent updates activeFolder; any other CTabFolder still gets the
		// selection.
		if (item.getParent() instanceof ViewTabFolder folder) {
			activeFolder = folder;
		}
		item.getParent().setSelection(item);
		Control control = item.getControl();
		// onShow runs before the focus moves, so a view can prepare its content before it takes
		// the focus.
		if (control instanceof ActiveView view) {
			view.onShow();
		}
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
		notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
	}

	/**
	 * Same as {@link #showItem(CTabItem)}.
	 */
	public void select(CTabItem item) {
		showItem(item);
	}

	/**
	 * Returns the tab in any folder of this area showing the given control, or null.
	 */
	public CTabItem findItem(Control control) {
		// Folders are searched in creation order, and the first match wins.
		for (ViewTabFolder folder : folders) {
			CTabItem item = folder.findItem(control);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Selects the tab showing the given control.
	 */
	public void selectControl(Control control) {
		showItem(findItem(control));
	}

	/**
	 * Returns the selected tab of the active folder, or null.
	 */
	public CTabItem getActiveItem() {
		ViewTabFolder folder = getViewTabFolder();
		return folder == null ? null : folder.getSelection();
	}

	/**
	 * Returns the selected view of the active folder, or null.
	 */
	public ActiveView getActiveView() {
		ViewTabFolder folder = getViewTabFolder();
		return folder == null ? null : folder.getActiveTab();
	}

	/**
	 * Whether the area can still show tabs (it is not disposed).
	 */
	public boolean isOpen() {
		return !isDisposed();
	}

	/**
	 * Returns the active tab folder (same as {@link #getViewTabFolder()}).
	 */
	public ViewTabFolder getViewTabs() {
		return getViewTabFolder();
	}

	/**
	 * Returns the connection the active view works on, or null when it works on none.
	 */
	public app.utils.connman.Connection2 getSelectedConnection() {
		ActiveView view = getActiveView();
		// Only a ConnectionView reports a connection; any other view, or no view, gives null.
		return view instanceof t3.utils.ui.view.ConnectionView connectionView ? connectionView.getConnection() : null;
	}

	/**
	 * Asks every tab of every document area (main window and popped-out windows) whether it may
	 * close; returns false as soon as one must stay open.
	 */
	public static boolean canCloseAll() {
		// Stops at the first refusal, so tabs after it, in this area or in later ones, are not
		// asked.
		for (ConnectionPicker picker : getAll()) {
			for (ViewTabFolder folder : picker.getFolders()) {
				if (folder.isDisposed()) {
					continue;
				}
				for (CTabItem item : folder.getItems()) {
					if (!folder.confirmClose(item)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns all tab contents of all folders.
	 */
	public List<Control> getTabControls() {
		List<Control> controls = new ArrayList<>();
		for (ViewTabFolder folder : folders) {
			controls.addAll(folder.getTabControls());
		}
		return controls;
	}

	/**
	 * Returns the focused control if it lies in this area, else null.
	 */
	public Control getFocusControl() {
		Control focus = getDisplay().getFocusControl();
		// Walks up the parents from the focused control; reaching this area means the focus lies
		// inside it. With no focused control the loop does not run and null is returned.
		for (Control c = focus; c != null; c = c.getParent()) {
			if (c == this) {
				return focus;
			}
		}
		return null;
	}

	/**
	 * Moves the tab into a new folder next to the others: SWT.HORIZONTAL puts the folders side by
	 * side, SWT.VERTICAL one above the other. A tab alone in its folder is not split.
	 */
	public void split(CTabItem item, int orientation) {
		// Items that are not DocWriters are ignored too. A folder with one tab is left alone,
		// since moving that tab would only leave an empty folder behind.
		if (!(item instanceof DocWriter tab) || tab.isDisposed() || tab.getParent().getItemCount() < 2) {
			return;
		}
		// The orientation applies to the whole sash, so a vertical split also stacks every
		// existing folder. Any value other than SWT.VERTICAL means horizontal.
		sash.setOrientation(orientation == SWT.VERTICAL ? SWT.VERTICAL : SWT.HORIZONTAL);
		ViewTabFolder target = addFolder();
		DocWriter moved = target.createTab(SWT.CLOSE);
		tab.moveTo(moved);
		activeFolder = target;
		sash.layout(true, true);
		// The sash is laid out first, so the moved content already has its size when showItem
		// gives it the focus.
		showItem(moved);
	}

	/**
	 * Returns the sash weights of the folders.
	 */
	public int[] getWeights() {
		// One weight per folder, in the order of the sash's children.
		return sash.getWeights();
	}
}
