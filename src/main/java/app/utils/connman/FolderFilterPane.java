/*
 * Adds the manager's wiring to the shared tree panel. Open, delete and selection handlers
 * registered through the base class are also bound to the tree's double-click, remove and
 * selection events. Folder nodes are mapped back to handles, and the selected handles are narrowed
 * to saved connection entries. The shortcut column is added or removed to follow the registry and
 * the layout that applyColumns receives, and resetColumns removes it again.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

import app.connections.tree.ResourceFolder;
import t3.sharing.ShareType;

/**
 * The Connection Manager's tree panel: the saved connections in their folders, with the filter
 * bar, sortable columns and the quick connect shortcut column, shown while a connection has a
 * shortcut.
 */
public class FolderFilterPane extends ConnectionFilterPane {

	static final String SHORTCUT_COLUMN = "Shortcut";

	final ShellWatcher dialog;

	public FolderFilterPane(ShellWatcher dialog, Composite parent, boolean showShortcut, ShareType shareType) {
		super(parent, showShortcut, shareType);
		this.dialog = dialog;
		// A no-op handler is installed first; onSelectionChanged later passes the real one to the
		// same setter.
		setOnSelectionChanged(selected -> {
		});
	}

	@Override
	public ConnectionHandle toHandle(ResourceFolder folder) {
		// Only FolderNode instances map to a handle; any other folder type yields null.
		return folder instanceof ConnectionPresenterImpl.FolderNode ? ((ConnectionPresenterImpl.FolderNode) folder).getFolder()
				: null;
	}

	@Override
	public void onOpen(Runnable handler) {
		// The handler goes to the base class and is also bound to double-click, so both routes run
		// it.
		super.onOpen(handler);
		setOnDoubleClick(handler);
	}

	@Override
	public void onDelete(Runnable handler) {
		super.onDelete(handler);
		setOnRemove(handler);
	}

	@Override
	public void onSelectionChanged(Consumer<Boolean> handler) {
		super.onSelectionChanged(handler);
		setOnSelectionChanged(handler);
	}

	/** The selected saved connections, in selection order; folders are left out. */
	public List<ConnectionInfo> getSelectedConnections() {
		List<ConnectionInfo> result = new ArrayList<>();
		for (ConnectionHandle handle : getSelectedHandles()) {
			// A handle without info is a folder node and is skipped.
			if (handle.getInfo() != null) {
				result.add(handle.getInfo());
			}
		}
		return result;
	}

	private boolean hasShortcutColumn() {
		// The column is recognised only by a header text equal to SHORTCUT_COLUMN.
		return Arrays.stream(getColumns()).anyMatch(c -> SHORTCUT_COLUMN.equals(c.getText()));
	}

	/** The header texts of the columns to show; the shortcut column while a connection has one. */
	public List<String> getVisibleColumns() {
		List<String> names = new ArrayList<>();
		for (TreeColumn column : getColumns()) {
			if (!SHORTCUT_COLUMN.equals(column.getText())) {
				names.add(column.getText());
			}
		}
		// Whether the shortcut column is listed depends on the registry, not on whether the column
		// exists now, and it is always appended last.
		boolean anyShortcut = ConnectionRegistry.getInstance().getConnections().stream()
				.anyMatch(c -> c.getQuickConnectAction() != null);
		if (anyShortcut) {
			names.add(SHORTCUT_COLUMN);
		}
		return names;
	}

	/** Shows or hides the shortcut column as {@code visible} says, and applies the widths. */
	public void applyColumns(Map widths, List<String> visible) {
		if (visible != null && visible.contains(SHORTCUT_COLUMN)) {
			// Called only for its effect; the returned column is unused. The column set is settled
			// before the widths are applied.
			getShortcutColumn();
		} else if (hasShortcutColumn()) {
			removeShortcutColumn();
		}
		if (widths != null) {
			applyColumnWidths(widths);
		}
		// Lays out this panel and all its descendants again so the column changes show.
		layout(true, true);
	}

	/** Back to the standard columns. */
	public void resetColumns() {
		if (hasShortcutColumn()) {
			removeShortcutColumn();
		}
		layout(true, true);
	}

	/** Shows the rows' texts again. */
	public void refreshView() {
		// Nothing is done once the panel is disposed; refresh(true) also updates the labels of
		// rows already shown.
		if (!isDisposed()) {
			getViewer().refresh(true);
		}
	}
}
