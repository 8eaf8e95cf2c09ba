/*
 * Keeps the ordered list of top-level tasks and rebuilds a tree of TreeNodes from it whenever an
 * event or a button asks for a refresh. Event callbacks only change taskList and call refresh,
 * which coalesces requests through refreshPending into one asyncExec on the display thread.
 * refreshTree then builds new nodes from the tasks, restores each task's expanded flag from
 * expandedState, reselects the previously selected task and runs the registered refresh actions.
 * The context menu is refilled from the current selection every time it opens.
 */
package t3.utils.operations;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.utils.tasks.EventHub;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskLabel;
import t3.utils.tasks.TaskListener;
import t3.utils.tasks.TreeNode;

/**
 * The list of background operations: a tree with one node per task (newest first), its
 * description lines and its child steps below it. It follows an {@link EventHub} as a
 * {@link TaskListener}; events may come from any thread and are redrawn on the UI thread. The
 * context menu offers copy, cancel, remove and refresh.
 */
public class TaskQueue extends Composite implements TaskListener {

	/** The top-level tasks shown, newest first. */
	final List<ProgressTask> taskList = new CopyOnWriteArrayList<>();

	/**
	 * May be null; remove and clear then change only the local list and tell no hub.
	 */
	private final EventHub eventHub;
	private final OperationTreeViewer viewer;
	/**
	 * Copy-on-write, so actions can be added from any thread while refreshTree iterates over them.
	 */
	private final List<Runnable> refreshActions = new CopyOnWriteArrayList<>();
	/**
	 * Keyed by identity, so equals overrides on tasks cannot merge two tasks' flags; only tasks
	 * whose nodes have children get an entry.
	 */
	private final Map<ProgressTask, Boolean> expandedState = new IdentityHashMap<>();
	/**
	 * True while a redraw is queued but has not yet run; this flag is what makes refresh coalesce.
	 */
	private final AtomicBoolean refreshPending = new AtomicBoolean();
	/**
	 * Null until setActivationHandler is called, and canActivate reports false while it is.
	 */
	private Consumer<ProgressTask> activationHandler;

	public TaskQueue(Composite parent, EventHub eventHub) {
		super(parent, SWT.NONE);
		this.eventHub = eventHub;
		setLayout(new FillLayout());
		Tree tree = new Tree(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer = new OperationTreeViewer(tree);
		// Starts as an empty LinkedList, the input type refreshTree checks before reading the old
		// expansion flags.
		viewer.setInput(new LinkedList<TreeNode>());
		tree.addMouseListener(new OperationDoubleClickListener(this));
		Menu menu = new Menu(tree);
		// The menu is refilled each time it opens, so its items match the selection at that
		// moment.
		menu.addMenuListener(new PopulateMenuListener(this, menu));
		tree.setMenu(menu);
	}

	/** The node an item of the tree shows, or null. */
	public static TreeNode getNode(TreeItem item) {
		// Disposed items are treated like no item, because SWT throws when data is read from a
		// disposed widget.
		if (item == null || item.isDisposed()) {
			return null;
		}
		Object data = item.getData();
		return data instanceof TreeNode ? (TreeNode) data : null;
	}

	// ------------------------------------------------------------------ task events

	/** Top-level tasks are listed; child steps appear under their parent. */
	public boolean accepts(ProgressTask task) {
		return task != null && task.getParent() == null;
	}

	@Override
	public void onTaskAdded(ProgressTask task) {
		// The contains check stops a task reported twice from being listed twice, and index 0 puts
		// the newest first. Child tasks are not listed but still trigger a refresh so their
		// parent's node is rebuilt.
		if (accepts(task) && !taskList.contains(task)) {
			taskList.add(0, task);
		}
		refresh();
	}

	@Override
	public void onTaskUpdated(ProgressTask task) {
		refresh();
	}

	@Override
	public void onTaskRemoved(ProgressTask task) {
		// Removing a task that is not listed, such as a child step, changes nothing, but the tree
		// is still redrawn.
		taskList.remove(task);
		refresh();
	}

	@Override
	public void onQueueChanged() {
		refresh();
	}

	/** Adds a task, as if the hub had reported it. */
	public void enqueue(ProgressTask task) {
		onTaskAdded(task);
	}

	/** Takes the task off the list; call {@link #refreshTree()} to redraw. */
	public void remove(ProgressTask task) {
		// The hub is told only when the task was really in the list, so removing an unknown task
		// has no effect.
		if (taskList.remove(task) && eventHub != null) {
			eventHub.remove(task);
		}
	}

	/** Removes every finished task. */
	public void clear() {
		// Finished tasks are gathered first and then removed in one call, so running tasks keep
		// their order; e.g. [A running, B done, C done] becomes [A].
		List<ProgressTask> finished = new ArrayList<>();
		for (ProgressTask task : taskList) {
			if (task.isFinished()) {
				finished.add(task);
			}
		}
		taskList.removeAll(finished);
		// Unlike remove, this does not ask the hub to drop each task; the hub is only told once
		// that the queue changed.
		if (eventHub != null) {
			eventHub.queueChanged();
		}
		refresh();
	}

	public boolean isEmpty() {
		return taskList.isEmpty();
	}

	/** Whether any listed task is still pending or running. */
	public boolean hasActiveTasks() {
		return taskList.stream().anyMatch(t -> !t.isFinished());
	}

	public List<ProgressTask> getTasks() {
		// Returns an unmodifiable snapshot, so callers can iterate over it while events change the
		// live list.
		return List.copyOf(taskList);
	}

	// ------------------------------------------------------------------ selection

	/** The task of the selected row (a task, one of its lines or a child step), or null. */
	public ProgressTask getSelectedTask() {
		// Once this composite is disposed its tree is gone too, so no selection is read from it.
		if (isDisposed()) {
			return null;
		}
		IStructuredSelection selection = viewer.getStructuredSelection();
		Object first = selection.getFirstElement();
		// Description lines and child steps resolve to a task through getTask, so the task actions
		// work from any row under a task.
		return first instanceof TreeNode ? ((TreeNode) first).getTask() : null;
	}

	/** The task of the row with the keyboard focus, which is the selected row. */
	public ProgressTask getFocusedTask() {
		return getSelectedTask();
	}

	private TreeNode getSelectedNode() {
		Object first = viewer.getStructuredSelection().getFirstElement();
		return first instanceof TreeNode ? (TreeNode) first : null;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	/** Listens to selection events of the tree. */
	public void addSelectionListener(Listener listener) {
		viewer.getTree().addListener(SWT.Selection, listener);
	}

	/** Told when a row is opened (double click, Enter). */
	public void addOpenListener(IOpenListener listener) {
		viewer.addOpenListener(listener);
	}

	/** What opening a task does (e.g. showing its tab); without one, tasks cannot be opened. */
	public void setActivationHandler(Consumer<ProgressTask> handler) {
		this.activationHandler = handler;
	}

	public boolean canActivate(ProgressTask task) {
		return activationHandler != null && task != null;
	}

	public void activate(ProgressTask task) {
		if (canActivate(task)) {
			activationHandler.accept(task);
		}
	}

	/** Same as {@link #activate(ProgressTask)}: opens the task if it can be opened. */
	public void open(ProgressTask task) {
		activate(task);
	}

	// ------------------------------------------------------------------ drawing

	/** Runs after every redraw. */
	public void addRefreshAction(Runnable action) {
		refreshActions.add(action);
	}

	/** Same as {@link #addRefreshAction(Runnable)}. */
	public void addRefreshListener(Runnable action) {
		addRefreshAction(action);
	}

	/** Redraws the tree on the UI thread soon; calls in quick succession redraw once. */
	public void refresh() {
		// compareAndSet lets only the first caller schedule the redraw; later calls return until
		// the queued runnable clears the flag. E.g. five events in one burst give one asyncExec
		// and one rebuild.
		if (isDisposed() || !refreshPending.compareAndSet(false, true)) {
			return;
		}
		getDisplay().asyncExec(() -> {
			// The flag is cleared before the rebuild starts, so an event that arrives during the
			// rebuild schedules another pass rather than being lost.
			refreshPending.set(false);
			refreshTree();
		});
	}

	/** Rebuilds the tree now (UI thread only), keeping expansion and selection. */
	public void refreshTree() {
		if (isDisposed()) {
			return;
		}
		// The old nodes still hold the flags that ExpandStateListener set; copying them into
		// expandedState before the nodes are replaced is what preserves the user's expansions.
		Object oldInput = viewer.getInput();
		if (oldInput instanceof LinkedList) {
			for (Object element : (LinkedList<?>) oldInput) {
				rememberExpansion((TreeNode) element);
			}
		}
		// The selection is kept as a task rather than a node because every node is recreated; the
		// loop below finds the new node by identity.
		ProgressTask selected = getSelectedTask();
		LinkedList<TreeNode> roots = new LinkedList<>();
		TreeNode selectedNode = null;
		for (ProgressTask task : taskList) {
			TreeNode node = buildNode(null, task);
			roots.add(node);
			if (task == selected) {
				selectedNode = node;
			}
		}
		// Redraw stays off while input, expansion and selection are set, so the tree is painted
		// once; the finally block turns it back on even if a step throws.
		viewer.getTree().setRedraw(false);
		try {
			viewer.setInput(roots);
			for (TreeNode root : roots) {
				applyExpansion(root);
			}
			if (selectedNode != null) {
				// Passing true reveals the node, scrolling it into view.
				viewer.setSelection(new StructuredSelection(selectedNode), true);
			}
		} finally {
			viewer.getTree().setRedraw(true);
		}
		// Actions run after the rebuild, and each failure is only logged, so one failing action
		// cannot stop the others or the refresh.
		for (Runnable action : refreshActions) {
			try {
				action.run();
			} catch (RuntimeException e) {
				Logger.error(e);
			}
		}
	}

	private void rememberExpansion(TreeNode node) {
		// Only task nodes with children are recorded; description lines and leaves have nothing to
		// expand.
		if (node.getData() instanceof ProgressTask && node.hasChildren()) {
			expandedState.put((ProgressTask) node.getData(), node.isExpanded());
		}
		for (TreeNode child : node.getChildren()) {
			rememberExpansion(child);
		}
	}

	private void applyExpansion(TreeNode node) {
		if (node.hasChildren()) {
			// The viewer's state is taken from the node's flag, which buildNode set from
			// expandedState.
			viewer.setExpandedState(node, node.isExpanded());
		}
		for (TreeNode child : node.getChildren()) {
			applyExpansion(child);
		}
	}

	private TreeNode buildNode(TreeNode parent, ProgressTask task) {
		TreeNode node = new TreeNode(parent, task);
		// Top-level rows show the styled title, and child steps show their label.
		node.setStyledText(parent == null ? task.getStyledTitle() : task.getLabel());
		for (TaskLabel line : task.getDescriptionLabels()) {
			TreeNode lineNode = new TreeNode(node, line);
			lineNode.setStyledText(line.getText());
		}
		for (ProgressTask child : task.getChildren()) {
			buildNode(node, child);
		}
		// A task whose expansion was never recorded defaults to expanded, so a new task shows its
		// lines at once.
		node.setExpanded(expandedState.getOrDefault(task, true));
		return node;
	}

	// ------------------------------------------------------------------ context menu

	/** Fills the context menu for the selected row. */
	void populateMenu(Menu menu) {
		// The same Menu is refilled on every opening, so the old items are disposed first.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		TreeNode node = getSelectedNode();
		ProgressTask task = getSelectedTask();
		if (node != null) {
			MenuItem copy = new MenuItem(menu, SWT.PUSH);
			copy.setText("Copy text");
			// Copies the row's plain text, whatever kind of row it is.
			copy.addListener(SWT.Selection, e -> copyText(node.getStyledText().getString()));
		}
		if (task != null) {
			// Cancel is offered only for an unfinished task that allows it, the same test
			// ToolItemStateUpdater applies to the toolbar button.
			if (!task.isFinished() && task.isCancellable()) {
				addAction(menu, new EditTaskListener("Cancel operation", task::requestCancel));
			}
			// Remove is offered only for finished tasks in taskList, so child steps, which are
			// never listed, get no Remove item.
			if (task.isFinished() && taskList.contains(task)) {
				MenuItem remove = new MenuItem(menu, SWT.PUSH);
				remove.setText("Remove operation");
				remove.addSelectionListener(new RemoveOperationListener(this, task));
				// This second listener redraws the tree after the first one removes the task,
				// because remove itself does not refresh.
				remove.addSelectionListener(new RefreshSelectionListener(this));
			}
			if (canActivate(task)) {
				addAction(menu, new EditTaskListener("Open", () -> activate(task)));
			}
		}
		// The separator is added only when something comes before it, so with nothing selected the
		// menu shows Refresh alone.
		if (menu.getItemCount() > 0) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
		MenuItem refresh = new MenuItem(menu, SWT.PUSH);
		refresh.setText("Refresh");
		refresh.addSelectionListener(new RefreshSelectionListener(this));
	}

	private void addAction(Menu menu, EditTaskListener action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(action.text);
		item.addSelectionListener(new RunnableSelectionListener(this, action));
	}

	private void copyText(String text) {
		// The Clipboard holds a native resource, so it is disposed in finally as soon as the text
		// is set.
		Clipboard clipboard = new Clipboard(getDisplay());
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	/** The tree viewer inside. */
	public OperationTreeViewer getViewer() {
		return viewer;
	}
}
