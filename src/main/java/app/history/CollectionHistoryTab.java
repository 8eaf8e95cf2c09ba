/*
 * Lists the recorded history actions of one collection and, for the selected action, each document
 * it changed with its JSON before and after. refresh reads the actions in the background and
 * refills the upper table. showChanges then reads the changes of one action, runs them through the
 * diff model and fills the lower table. The two methods share the records list, whose order is the
 * actions table's row order, so a row index picked in the table indexes straight into it.
 */
package app.history;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldSelectionMode;
import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.compare.sync.diff.DiffEntry;
import t3.eldanex.gui.server.ServerTab;
import t3.history.store.entity.HistoryRecord;
import t3.history.tree.ModelNode;
import t3.history.tree.ModelTree;
import t3.utils.swt.tabs.DocWriter;

/**
 * The history of a collection: the recorded changes, newest first (time, operation, documents),
 * and for the selected one each document it changed, before and after.
 */
public class CollectionHistoryTab extends ServerTab {

	final String collection;
	final Table actions;
	final Table changes;
	/**
	 * The actions last read, in the same order as the rows of the actions table. It is replaced in
	 * the same callback that refills the table, so a selection index always points at the matching
	 * record.
	 */
	private final List<HistoryRecord> records = new ArrayList<>();
	private final DiffModel model;

	CollectionHistoryTab(Composite parent, Connection2 connection, String database, String collection) {
		super(parent, connection, database);
		this.collection = collection;
		CollectionConfig side = new CollectionConfig(connection.getId(), database, collection);
		// Both sides of the comparison are the same collection with all fields selected. The one
		// model is reused for every action shown; showChanges swaps in a new tree each time.
		model = new DiffModel(new ComparisonConfig(side, side, true, null, FieldSelectionMode.ALL_FIELDS, null, null));
		// The sash stacks its children in creation order, so the actions table sits above the
		// changes table.
		SashForm sash = new SashForm(body, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		actions = createTable(sash, SWT.SINGLE, "Time", "Operation", "Documents");
		changes = createTable(sash, SWT.MULTI, "Document", "Before", "After");
		// getSelectionIndex gives -1 when no row is selected; showChanges ignores that and any
		// other out-of-range index.
		actions.addListener(SWT.Selection, e -> showChanges(actions.getSelectionIndex()));
		addButton("Refresh", this::refresh);
		refresh();
	}

	/** Shows the history of a collection: the tab already open for it, else a new one. */
	public static CollectionHistoryTab open(AppWindow window, Connection2 connection, String database, String collection) {
		// The connection is matched by identity, not equals. Disposed tabs are skipped, so a
		// closed tab is never brought back.
		DocWriter open = window.findTabItem(item -> item.getControl() instanceof CollectionHistoryTab tab && !tab.isDisposed()
				&& tab.connection == connection && tab.database.equals(database) && tab.collection.equals(collection));
		if (open != null) {
			open.getParent().setSelection(open);
			((CollectionHistoryTab) open.getControl()).refresh();
			return (CollectionHistoryTab) open.getControl();
		}
		// A one-element array carries the tab out of the factory lambda, because a lambda cannot
		// assign a local variable.
		CollectionHistoryTab[] tab = new CollectionHistoryTab[1];
		window.openTab(database + "." + collection + " - History", folder -> tab[0] = new CollectionHistoryTab(folder, connection, database, collection));
		return tab[0];
	}

	/** Reads the recorded actions again and shows the changes of the newest. */
	public void refresh() {
		runInBackground("Reading the history", () -> CollectionHistory.actions(connection.getId(), database, collection), list -> {
			records.clear();
			records.addAll(list);
			List<String[]> rows = new ArrayList<>();
			for (HistoryRecord record : list) {
				// The time's ISO text separates date and time with a T, which is replaced by a
				// space for display.
				rows.add(new String[] { record.getTime().toString().replace('T', ' '), String.valueOf(record.getOperation()),
						String.valueOf(record.getDocumentCount()) });
			}
			fill(actions, rows);
			// Row 0 is the newest action. SWT's select does not fire a Selection event, so
			// showChanges is called directly.
			if (!list.isEmpty()) {
				actions.select(0);
				showChanges(0);
			} else {
				// Without this clear, the changes of the previously shown action would stay on
				// screen.
				changes.removeAll();
				setStatus("No changes recorded");
			}
		});
	}

	/** Shows each document the action at the index changed, before and after. */
	void showChanges(int index) {
		// Guards against -1 (no selection) and against an index from before a refresh shortened
		// the list.
		if (index < 0 || index >= records.size()) {
			return;
		}
		// The record is taken before the background read starts, so a refresh during the read
		// cannot change which action is loaded.
		HistoryRecord record = records.get(index);
		runInBackground("Reading the change", () -> CollectionHistory.changes(connection.getId(), database, collection, record.getActionId()),
				list -> {
					List<ModelNode> nodes = new ArrayList<>();
					list.forEach(change -> nodes.add(new ModelNode(change)));
					model.setTree(new ModelTree(nodes));
					// Must follow setTree, so that getSortedDiffs reflects the new tree and not
					// the previous action's changes.
					model.rebuildDiffs();
					List<String[]> rows = new ArrayList<>();
					for (Object diff : model.getSortedDiffs()) {
						// The left and right of each diff are the Change objects the nodes were
						// built from. The Document column shows the left's text, Before comes from
						// the left and After from the right.
						CollectionHistory.Change before = (CollectionHistory.Change) ((DiffEntry) diff).getLeft();
						CollectionHistory.Change after = (CollectionHistory.Change) ((DiffEntry) diff).getRight();
						rows.add(new String[] { before.toString(), json(before.getBefore()), json(after.getAfter()) });
					}
					fill(changes, rows);
					setStatus(records.size() + " change(s)");
				});
	}

	/**
	 * A missing document (one that did not exist before or after the action) shows as an empty
	 * cell.
	 */
	private static String json(Document document) {
		return document == null ? "" : document.toJson();
	}
}
