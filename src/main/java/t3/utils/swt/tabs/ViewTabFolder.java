/*
 * Each folder remembers the container that owns it and makes its tabs as DocWriter items. A close
 * request from a tab's close button, and DocWriter.close with prompt, both go through
 * confirmClose. A user selection of a tab holding a view calls onShow on that view. One italic
 * font is made on first use and disposed together with the folder.
 */
package t3.utils.swt.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.PromptResult;

/**
 * A tab folder of the main window's document area. It belongs to a {@link ConnectionPicker}
 * (several folders when the area is split), creates {@link DocWriter} tabs, asks an
 * {@link ActiveView} before its tab is closed, and tells the view when its tab is shown.
 */
public class ViewTabFolder extends CTabFolder {

	private final ConnectionPicker container;

	private Font italicFont;

	/**
	 * Creates a folder in the given container area.
	 */
	public ViewTabFolder(ConnectionPicker container, Composite parent, int style) {
		super(parent, style);
		this.container = container;
		setMRUVisible(true);
		// Only the selected tab shows a close button.
		setUnselectedCloseVisible(false);
		addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				// Setting doit to false keeps the tab open, so a view that refuses or is cancelled
				// stops the folder's own close.
				event.doit = confirmClose((CTabItem) event.item);
			}
		});
		addListener(SWT.Selection, event -> {
			// SWT sends Selection for user selection but not for setSelection, so selecting
			// through bringToFront does not call onShow.
			if (event.item instanceof CTabItem item && item.getControl() instanceof ActiveView view) {
				view.onShow();
			}
		});
		addDisposeListener(e -> {
			// The font is created only on demand, so it may still be null here.
			if (italicFont != null) {
				italicFont.dispose();
			}
		});
	}

	/**
	 * Returns the area that holds this folder.
	 */
	public ConnectionPicker getTabContainer() {
		return container;
	}

	/**
	 * Same as {@link #getTabContainer()}.
	 */
	public ConnectionPicker getPicker() {
		return container;
	}

	/**
	 * Same as {@link #getTabContainer()}.
	 */
	public ConnectionPicker getTabFolder() {
		return container;
	}

	/**
	 * Creates a tab at the end of this folder.
	 */
	public DocWriter createTab(int style) {
		return new DocWriter(this, style);
	}

	/**
	 * Creates a tab at the given index (-1 or out of range: at the end).
	 */
	public DocWriter createTab(int style, int index) {
		// An index equal to the item count appends, which SWT accepts. Negative or larger indexes
		// would throw, so they fall back to the end.
		if (index < 0 || index > getItemCount()) {
			return new DocWriter(this, style);
		}
		return new DocWriter(this, style, index);
	}

	/**
	 * Returns the selected tab's view, or null when no tab is selected or it holds no view.
	 */
	public ActiveView getActiveTab() {
		CTabItem item = getSelection();
		if (item != null && item.getControl() instanceof ActiveView view) {
			return view;
		}
		return null;
	}

	/**
	 * Same as {@link #getActiveTab()}.
	 */
	public ActiveView getSelectedView() {
		return getActiveTab();
	}

	/**
	 * Returns the views of all tabs of this folder, in tab order.
	 */
	public List<Control> getTabControls() {
		List<Control> controls = new ArrayList<>();
		// Items without a control are skipped, so the list can be shorter than the number of tabs.
		for (CTabItem item : getItems()) {
			if (item.getControl() != null) {
				controls.add(item.getControl());
			}
		}
		return controls;
	}

	/**
	 * Returns the tab showing the given control, or null.
	 */
	public CTabItem findItem(Control control) {
		for (CTabItem item : getItems()) {
			// Controls are compared by identity, and the first matching item is returned.
			if (item.getControl() == control) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Asks the tab's view whether it may close; returns false if it must stay open.
	 */
	public boolean confirmClose(CTabItem item) {
		if (item != null && item.getControl() instanceof ActiveView view && !view.isDisposed()) {
			if (!view.isClosable()) {
				// Content that closes itself (a tutorial disposes its own tab) is closed here.
				if (view instanceof t3.utils.gui.ClosableContent content) {
					content.close(true);
				}
				return false;
			}
			// Each request gets a fresh result; the view marks it cancelled to keep the tab open.
			PromptResult result = new PromptResult();
			view.confirmClose(result);
			return !result.cancelled;
		}
		// Items without a live view close without asking.
		return true;
	}

	/**
	 * Returns an italic variant of the folder's font (for busy tabs).
	 */
	Font getItalicFont() {
		if (italicFont == null) {
			// getFontData returns copies, so the ORed-in italic bit changes only the new font and
			// keeps the other style bits.
			FontData[] data = getFont().getFontData();
			for (FontData fd : data) {
				fd.setStyle(fd.getStyle() | SWT.ITALIC);
			}
			// One font is made per folder and shared by all its busy tabs; the folder's dispose
			// listener frees it.
			italicFont = new Font(getDisplay(), data);
		}
		return italicFont;
	}
}
