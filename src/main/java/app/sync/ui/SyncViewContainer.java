/*
 * Both reading a page and every sync run on a NamedThread. setBusy first disables all toolbar
 * buttons, and the worker hands its result back through asyncExec, where the buttons are enabled
 * again. The worker only edits copies; comparisonList, records and currentPage are written on the
 * UI thread. After each sync, refresh reads the current page again, so entries whose documents now
 * compare identical leave comparisonList.
 */
package app.sync.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.compare.ComparisonConfig;
import app.compare.DocPairRetriever;
import app.compare.FieldList;
import app.compare.FieldSelectionMode;
import app.utils.NamedThread;
import app.utils.TreeItemUtils;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import dbdoc.utils.document.DiffKind;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.compare.sync.DocumentSync;
import t3.compare.sync.diff.DiffEntry;
import t3.utils.merge.MergeSide;

/**
 * The side-by-side view of a source and a target document set, from which documents, fields and
 * array elements are synced between the two servers. The differences are shown a page at a time;
 * connector lines join each field to its counterpart. Sync operations run in the background and
 * report back to the view on the UI thread; afterwards the page is read again and the documents
 * that became equal leave the view.
 */
public class SyncViewContainer extends Composite implements ModelOwner {

	/**
	 * Handed to every DocPairRetriever and DocumentSync this view creates, so reads and writes use
	 * the same two servers.
	 */
	private final ComparisonConfig config;
	private final Connection2 sourceConnection;
	private final Connection2 targetConnection;

	/** The differences still open, in the order of the comparison. */
	final List<DiffEntry> comparisonList;
	final ComparePanelView sourceView;
	final ComparePanelView targetView;
	final Canvas connectorCanvas;
	/**
	 * Index in comparisonList of the first difference shown, not a page number; the status line
	 * shows it plus one.
	 */
	int currentPage = 0;
	/**
	 * How many differences one page reads; nextPage steps currentPage by this amount.
	 */
	int pageSize = 20;

	/**
	 * The records of the current page in list order; recordOf, getRecords and both trees are built
	 * from it.
	 */
	private final List<DiffRecord> records = new ArrayList<>();
	/**
	 * Every toolbar button made by button(), enabled or disabled together by setBusy.
	 */
	private final List<Button> actions = new ArrayList<>();
	private final Label status;
	/**
	 * Set by the first onVisible, so the first page is loaded once only.
	 */
	private boolean loaded;
	/**
	 * Volatile so isBusy sees the latest value when read off the UI thread.
	 */
	private volatile boolean busy;

	public SyncViewContainer(Composite parent, int style, ComparisonConfig config, Connection2 sourceConnection,
			Connection2 targetConnection, List<DiffEntry> entries) {
		super(parent, style);
		this.config = config;
		this.sourceConnection = sourceConnection;
		this.targetConnection = targetConnection;
		// Copied so that dropping equal entries never changes the caller's list.
		this.comparisonList = new ArrayList<>(entries);
		// Three columns: source panel, connector canvas, target panel; the toolbar and status line
		// span all three.
		setLayout(new GridLayout(3, false));

		Composite bar = new Composite(this, SWT.NONE);
		bar.setLayout(new RowLayout());
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		DiffViewContext context = new DiffViewContext(this);
		button(bar, "< Previous page", new PageDownListener(this));
		button(bar, "Next page >", SelectionListener.widgetSelectedAdapter(e -> nextPage()));
		button(bar, "Next source difference", new NavigateListener(new DiffNavigator(this, MergeSide.SOURCE)));
		button(bar, "Next target difference", new NavigateTargetListener(new DiffNavigator(this, MergeSide.TARGET)));
		button(bar, "Copy to target", new SourceSaveListener(context));
		button(bar, "Copy field to target", new SourceSelectAllListener(context));
		// This button calls copyElementToOpposite with the target side, so the copy goes from
		// target to source.
		button(bar, "Copy to source", SelectionListener.widgetSelectedAdapter(e -> copyElementToOpposite(MergeSide.TARGET)));
		button(bar, "Copy documents to source", new TargetSelectListener(this));
		button(bar, "Sync all...", new OpenOptionsListener(context));
		status = new Label(this, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		sourceView = new ComparePanelView(this, new ViewConfig("Source: " + config.getSourceConfig(), MergeSide.SOURCE,
				sourceConnection, targetConnection), this, null);
		// Created between the two panels because the grid places children in creation order, which
		// puts the canvas in the middle column.
		connectorCanvas = new Canvas(this, SWT.DOUBLE_BUFFERED);
		targetView = new ComparePanelView(this, new ViewConfig("Target: " + config.getTargetConfig(), MergeSide.TARGET,
				sourceConnection, targetConnection), this, null);
		sourceView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridData canvasData = new GridData(SWT.FILL, SWT.FILL, false, true);
		// Fixed width that takes no extra space, so the two panels share the rest.
		canvasData.widthHint = 40;
		connectorCanvas.setLayoutData(canvasData);
		targetView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Both casts need the panel's viewPanel to be a DiffViewComposite, or construction fails
		// with a ClassCastException.
		sourceView.leftView = (DiffViewComposite) sourceView.viewPanel;
		targetView.rightView = (DiffViewComposite) targetView.viewPanel;
		// With SPECIFIC_FIELDS the panels get the compared fields, otherwise the ignored ones.
		FieldList rule = config.getCompareMode() == FieldSelectionMode.SPECIFIC_FIELDS ? config.getComparisonFields() : config.getIgnoredFields();
		sourceView.setSourceRule(rule);
		targetView.setTargetRule(rule);
		sourceView.setCommonRule(config.getEffectiveMatchFields());
		targetView.setCommonRule(config.getEffectiveMatchFields());
		sourceView.setDisplayMode(config.getCompareMode());
		targetView.setDisplayMode(config.getCompareMode());
		connectorCanvas.addPaintListener(new SyncLinePainter(this));
		connectorCanvas.addListener(SWT.MouseWheel, ScrollSyncUtil.createWheelListener(this));
		ScrollSyncUtil.syncScrollBars(this, sourceView, targetView);
		// Called last, after the panels have their rules and display mode, so the first page is
		// shown with them.
		onVisible();
	}

	private void button(Composite bar, String text, SelectionListener listener) {
		Button b = new Button(bar, SWT.PUSH);
		b.setText(text);
		b.addSelectionListener(listener);
		// Adding the button here is what makes setBusy disable it during background work.
		actions.add(b);
	}

	/** The view of one side. */
	public ComparePanelView viewOf(MergeSide side) {
		return side == MergeSide.SOURCE ? sourceView : targetView;
	}

	/** Loads the first page the first time the view is shown. */
	void onVisible() {
		if (!loaded) {
			loaded = true;
			loadPage(0, pageSize);
		}
	}

	private void nextPage() {
		onVisible();
		// Moves only when another page starts before the end: with 45 entries and pageSize 20,
		// from currentPage 40 the test 60 < 45 fails and nothing happens.
		if (currentPage + pageSize < comparisonList.size()) {
			loadPage(currentPage + pageSize, pageSize);
		}
	}

	/**
	 * Reads the documents of the differences from {@code first} on (at most {@code size}) again
	 * and shows them; differences that no longer hold are dropped from the list.
	 */
	void loadPage(int first, int size) {
		setBusy(true);
		// Snapshot taken on the UI thread; the worker removes entries from this copy only.
		List<DiffEntry> entries = new ArrayList<>(comparisonList);
		new NamedThread(() -> {
			List<DiffRecord> page = new ArrayList<>();
			// Clamps start into 0..size-1: first 40 with 35 entries gives 34. An empty list gives
			// 0, the loop below never runs, and the page stays empty.
			int start = Math.max(0, Math.min(first, entries.size() - 1));
			Throwable error = null;
			try {
				// Repeats while a pass drops something, so the page is read again from the same
				// start and refilled with later entries. If 3 of 20 turn out identical, the next
				// pass reads 20 again, now including the 3 that followed.
				boolean dropped = true;
				while (dropped && start < entries.size()) {
					dropped = false;
					page.clear();
					List<?> pairs = new DocPairRetriever(entries, sourceConnection, targetConnection, new FieldList(), config)
							.retrievePairs(start, size);
					// Taken before any removal so that record i still pairs with the entry it was
					// read for; removing from entries shifts its indices.
					List<DiffEntry> window = new ArrayList<>(entries.subList(start, start + pairs.size()));
					for (int i = 0; i < pairs.size(); i++) {
						DiffRecord record = (DiffRecord) pairs.get(i);
						// A missing record, or one that is now identical, no longer counts as a
						// difference and leaves the list.
						if (record == null || record.getKind() == DiffKind.IDENTICAL) {
							entries.remove(window.get(i));
							dropped = true;
						} else {
							page.add(record);
						}
					}
					// Clamped again because removals may have shortened the list below start.
					start = Math.max(0, Math.min(start, entries.size() - 1));
				}
			} catch (RuntimeException e) {
				Logger.warn(e, "Reading the compared documents failed");
				error = e;
			}
			int shown = start;
			Throwable failure = error;
			// Checked here and again inside asyncExec, because the container may be disposed while
			// the work runs or while the task waits in the display queue.
			if (!isDisposed()) {
				getDisplay().asyncExec(() -> {
					if (isDisposed()) {
						return;
					}
					comparisonList.clear();
					comparisonList.addAll(entries);
					currentPage = shown;
					records.clear();
					records.addAll(page);
					showRecords();
					// The buttons are enabled again before any error is shown.
					onOperationFinished();
					if (failure != null) {
						onOperationError("Failed to read the documents", failure);
					}
				});
			}
		}, "Data compare - read page").start();
	}

	/**
	 * A record missing one side adds nothing to that side, so the two panels can hold different
	 * numbers of documents. With currentPage 20, 7 records and 27 open differences, the status
	 * reads "Differences 21-27 of 27".
	 */
	private void showRecords() {
		List<DocumentRoot> sources = new ArrayList<>();
		List<DocumentRoot> targets = new ArrayList<>();
		for (DiffRecord record : records) {
			if (record.getSourceRoot() != null) {
				sources.add(record.getSourceRoot());
			}
			if (record.getTargetRoot() != null) {
				targets.add(record.getTargetRoot());
			}
		}
		sourceView.setDocuments(sources);
		targetView.setDocuments(targets);
		status.setText(comparisonList.isEmpty() ? "No differences."
				: "Differences " + (currentPage + 1) + "-" + (currentPage + records.size()) + " of " + comparisonList.size());
		refreshConnectors();
		// Tells the results panel that the open differences may have changed (after a sync).
		notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
	}

	/** The documents shown now (for each, the source and target trees). */
	public List<DiffRecord> getRecords() {
		// Returns copies, so callers cannot change what the view holds.
		return new ArrayList<>(records);
	}

	/** The differences still open. */
	public List<DiffEntry> getDifferences() {
		return new ArrayList<>(comparisonList);
	}

	public boolean isBusy() {
		return busy;
	}

	private void setBusy(boolean b) {
		busy = b;
		for (Button button : actions) {
			button.setEnabled(!b);
		}
	}

	/**
	 * Falls back to the other panel's selection when this one is empty, so a node picked in either
	 * tree can drive a copy from side. Every selected element must be a DocumentEventListener.
	 */
	private List<DocumentEventListener> selection(MergeSide side) {
		List<?> sel = ((IStructuredSelection) viewOf(side).getTreeView().getViewer().getSelection()).toList();
		if (sel.isEmpty()) {
			sel = ((IStructuredSelection) viewOf(side.getOppositeLocation()).getTreeView().getViewer().getSelection()).toList();
		}
		List<DocumentEventListener> ret = new ArrayList<>();
		for (Object o : sel) {
			ret.add((DocumentEventListener) o);
		}
		return ret;
	}

	/**
	 * Walks up to the node's root and matches it by identity against both roots of each shown
	 * record. Returns null when that root belongs to no record of the current page.
	 */
	private DiffRecord recordOf(DocumentEventListener node) {
		DocumentEventListener root = node;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		for (DiffRecord record : records) {
			if (record.getSourceRoot() == root || record.getTargetRoot() == root) {
				return record;
			}
		}
		return null;
	}

	/** Copies the selected document or field of {@code side} to the other side. */
	public void copyElementToOpposite(MergeSide side) {
		// Only the first selected node is used; a document root copies the whole document, any
		// other node its field by key.
		List<DocumentEventListener> sel = selection(side);
		if (sel.isEmpty()) {
			MessageBoxes.showInfo(getShell(), "Sync", "Select a document or a field.");
			return;
		}
		DocumentEventListener node = sel.get(0);
		DiffRecord record = recordOf(node);
		runSync("Failed to copy", sync -> {
			if (node instanceof DocumentRoot) {
				sync.syncDocument(record.getPair(), side);
			} else {
				sync.syncField(record.getPair(), node.key(), side);
			}
		});
	}

	/** Copies the top-level field that holds the selection of {@code side} to the other side. */
	public void copyFieldToOpposite(MergeSide side) {
		List<DocumentEventListener> sel = selection(side);
		if (sel.isEmpty()) {
			MessageBoxes.showInfo(getShell(), "Sync", "Select a field.");
			return;
		}
		DocumentEventListener node = sel.get(0);
		// Climbs until the parent is the root, so an array element two levels down copies its
		// whole top-level field. A selected root has no parent and copies the whole document.
		while (node.getParent() != null && !(node.getParent() instanceof DocumentRoot)) {
			node = node.getParent();
		}
		DocumentEventListener field = node;
		DiffRecord record = recordOf(field);
		runSync("Failed to copy field", sync -> {
			if (field instanceof DocumentRoot) {
				sync.syncDocument(record.getPair(), side);
			} else {
				sync.syncField(record.getPair(), field.key(), side);
			}
		});
	}

	/** Copies the documents of all selected items from {@code side} to the other side. */
	public void copySelectedItems(MergeSide side) {
		// The set keeps selection order and collapses several nodes of one document into a single
		// copy of that document.
		Set<DiffRecord> chosen = new LinkedHashSet<>();
		for (DocumentEventListener node : selection(side)) {
			chosen.add(recordOf(node));
		}
		if (chosen.isEmpty()) {
			MessageBoxes.showInfo(getShell(), "Sync", "Select the documents to copy.");
			return;
		}
		runSync("Failed to copy documents", sync -> {
			for (DiffRecord record : chosen) {
				sync.syncDocument(record.getPair(), side);
			}
		});
	}

	/** Asks in which direction, then syncs all differences. */
	public void onSyncSelected() {
		int choice = new MessageDialog(getShell(), "Sync all differences", null,
				"Make all " + comparisonList.size() + " documents that differ equal, copying them from:", MessageDialog.QUESTION,
				new String[] {"Source to target", "Target to source", "Cancel"}, 0).open();
		// Index 0 is source to target and 1 is target to source; Cancel or any other result does
		// nothing.
		if (choice == 0 || choice == 1) {
			syncAll(choice == 0 ? MergeSide.SOURCE : MergeSide.TARGET);
		}
	}

	/** Copies every open difference from {@code from} to the other side. */
	public void syncAll(MergeSide from) {
		// Snapshot of the list as it is now; pairs are read again inside the worker, so only
		// documents that still differ are written.
		List<DiffEntry> entries = new ArrayList<>(comparisonList);
		runSync("Failed to sync", sync -> {
			for (Object o : new DocPairRetriever(entries, sourceConnection, targetConnection, new FieldList(), config)
					.retrievePairs(0, entries.size())) {
				if (o != null && ((DiffRecord) o).getKind() != DiffKind.IDENTICAL) {
					sync.syncDocument(((DiffRecord) o).getPair(), from);
				}
			}
		});
	}

	private void runSync(String title, Consumer<DocumentSync> work) {
		setBusy(true);
		DocumentSync sync = new DocumentSync(config, sourceConnection, targetConnection);
		new NamedThread(() -> {
			Throwable error = null;
			try {
				work.accept(sync);
			} catch (RuntimeException e) {
				Logger.warn(e, title);
				error = e;
			}
			Throwable failure = error;
			if (!isDisposed()) {
				getDisplay().asyncExec(() -> {
					if (isDisposed()) {
						return;
					}
					onOperationFinished();
					if (failure != null) {
						onOperationError(title, failure);
					}
					// Rereads the page, so synced documents that became equal drop out.
					refresh();
				});
			}
		}, "Data sync").start();
	}

	/** A background operation started from the view has ended (successfully or not). */
	public void onOperationFinished() {
		setBusy(false);
	}

	/** A background operation failed; shows {@code title} and the error. */
	public void onOperationError(String title, Throwable error) {
		// With no error, the title doubles as the message.
		MessageBoxes.showErrorWithCause(getShell(), title, String.valueOf(error == null ? title : error.getMessage()), error);
	}

	/** Shows the current value of {@code field} on both sides again. */
	public void refreshField(DocumentEventListener field) {
		// Both viewers are refreshed for the field and its counterpart, since either one may sit
		// in either tree.
		sourceView.getTreeView().getViewer().refresh(field, true);
		targetView.getTreeView().getViewer().refresh(field, true);
		if (field.counterpart() != null) {
			sourceView.getTreeView().getViewer().refresh(field.counterpart(), true);
			targetView.getTreeView().getViewer().refresh(field.counterpart(), true);
		}
		refreshConnectors();
	}

	/** Takes {@code document} out of the view; null drops the documents that became equal. */
	public void removeDocumentFromView(DocumentRoot document) {
		// Only records change; comparisonList keeps its entries, so the status total stays the
		// same until the next loadPage.
		records.removeIf(r -> document == null ? equal(r) : r.getSourceRoot() == document || r.getTargetRoot() == document);
		showRecords();
	}

	/**
	 * Only the nodes of the source tree are checked, and a record missing a side never counts as
	 * equal.
	 */
	private static boolean equal(DiffRecord record) {
		if (record.getSourceRoot() == null || record.getTargetRoot() == null) {
			return false;
		}
		for (Object o : record.getSourceRoot().getPreOrderNodes()) {
			if (((DocumentEventListener) o).style() != DiffKind.IDENTICAL) {
				return false;
			}
		}
		return true;
	}

	/** Compares and shows the current page again. */
	public void refresh() {
		loadPage(currentPage, pageSize);
	}

	/** Scrolls {@code follower} so that its top row is the counterpart of {@code leader}'s. */
	void alignTreeScroll(Tree leader, Tree follower) {
		// getItems gives only the follower's top-level items, so the follower moves only when the
		// top row maps to a top-level counterpart.
		TreeItem top = leader.getTopItem();
		if (top != null && top.getData() instanceof DocumentEventListener) {
			DocumentEventListener other = ((DocumentEventListener) top.getData()).counterpart();
			Map<DocumentEventListener, TreeItem> items = TreeItemUtils.toMap(follower.getItems());
			TreeItem match = other == null ? null : items.get(other);
			if (match != null) {
				follower.setTopItem(match);
			}
		}
		refreshConnectors();
	}

	/** Redraws the connector lines. */
	void refreshConnectors() {
		// Guarded because scroll and paint callbacks can still arrive after disposal.
		if (!connectorCanvas.isDisposed()) {
			connectorCanvas.redraw();
		}
	}

	@Override
	public void viewChanged(SortOrder view) {
		// Only expansion is mirrored: counterparts of expanded nodes are expanded in the other
		// tree, while collapsing is not copied.
		TreeViewer viewer = view.getTreeView().getViewer();
		TreeViewer other = (view == sourceView ? targetView : sourceView).getTreeView().getViewer();
		for (Object o : viewer.getExpandedElements()) {
			DocumentEventListener counterpart = ((DocumentEventListener) o).counterpart();
			if (counterpart != null) {
				other.setExpandedState(counterpart, true);
			}
		}
		refreshConnectors();
	}
}
