/*
 * Shows the TaskRegistry's tasks in a multi-select JFace tree. The content provider rebuilds the
 * hierarchy from parent ids on every call, and the label providers fill the kind, schedule, run
 * and result columns. The viewer's comparator sorts folders first, then by name. refresh() reloads
 * from the registry and keeps the open folders open. MenuBinder hooks the tree's key presses so
 * the context menu's accelerators work while the tree has focus.
 */
package app.task.ui;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.task.Task;
import app.task.TaskRegistry;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * The tree of saved tasks in the tasks tab: folders and the tasks in them (by parent id), with
 * the kind, schedule, last run and result of each task.
 */
class TaskTreeHost {

	/**
	 * Minutes in the system time zone; the panel's own formatter also shows seconds.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

	private final TreeViewer viewer;

	private final ContentProvider contentProvider = new ContentProvider();

	private final MenuBinder menuBinder;

	/** The folder or task whose subtree is shown, or null for all. */
	private Task filter;

	TaskTreeHost(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(false);
		viewer.setContentProvider(contentProvider);
		// Every element comes from the registry as a Task, so the casts in the comparator and
		// label providers hold.
		viewer.setComparator(new org.eclipse.jface.viewers.ViewerComparator() {
			@Override
			public int compare(org.eclipse.jface.viewers.Viewer v, Object a, Object b) {
				return ORDER.compare((Task) a, (Task) b);
			}
		});
		addColumn("Name", 260, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Task) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				return IconFactory.getImage(((Task) element).isFolder() ? IconName.LocalFolder : IconName.Tasks);
			}
		});
		addColumn("Type", 160, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AppAction type = ((Task) element).getType();
				return type == null ? "" : type.getDescription();
			}
		});
		addColumn("Schedule", 180, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Task task = (Task) element;
				return task.getSchedule() == null ? "" : task.getSchedule().toString();
			}
		});
		addColumn("Next run", 140, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Task task = (Task) element;
				// The next run is computed from the current time whenever the label is drawn, so
				// the column only moves on when the tree refreshes.
				java.time.Instant next = task.getSchedule() == null ? null : task.getSchedule().nextRunAfter(java.time.Instant.now());
				return next == null ? "" : TIME.format(next);
			}
		});
		addColumn("Last run", 140, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Task task = (Task) element;
				return task.getLastRun() == null ? "" : TIME.format(task.getLastRun());
			}
		});
		addColumn("Result", 240, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Task task = (Task) element;
				if (task.isFolder()) {
					return "";
				}
				// A running task shows "Running" even when it has an earlier result; a task that
				// never ran shows nothing.
				if (task.isRunning()) {
					return "Running";
				}
				if (task.getLastRun() == null) {
					return "";
				}
				return task.getLastError() == null ? "Succeeded" : "Failed: " + task.getLastError();
			}
		});
		// MenuBinder adds its key listener to the viewer's tree, so it must be created after the
		// viewer.
		menuBinder = new MenuBinder();
		// The content provider ignores the input object and always reads the registry singleton.
		viewer.setInput(TaskRegistry.getInstance());
	}

	private void addColumn(String title, int width, ColumnLabelProvider labels) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.getColumn().setResizable(true);
		column.setLabelProvider(labels);
	}

	TreeViewer getViewer() {
		return viewer;
	}

	ITreeContentProvider getContentProvider() {
		return contentProvider;
	}

	MenuBinder getMenuBinder() {
		return menuBinder;
	}

	void setFilter(Task filter) {
		this.filter = filter;
		refresh();
	}

	/** Shows the registry's tasks again, keeping the expanded folders. */
	void refresh() {
		if (viewer.getControl().isDisposed()) {
			return;
		}
		// Expanded folders are saved before the refresh and restored after it, so the refresh does
		// not collapse them.
		Object[] expanded = viewer.getExpandedElements();
		viewer.refresh();
		viewer.setExpandedElements(expanded);
	}

	/** Folders first, then by name. */
	private static final Comparator<Task> ORDER = Comparator.comparing((Task t) -> !t.isFolder())
			.thenComparing(t -> t.getName() == null ? "" : t.getName(), String.CASE_INSENSITIVE_ORDER);

	/** Top level: the tasks without a (known) parent folder; children: the tasks in a folder. */
	private final class ContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			List<Task> tasks = TaskRegistry.getInstance().getTasks();
			if (filter != null) {
				// The filter matches by id, so the registry's current object is shown rather than
				// the filter instance. If that id is no longer in the registry, the tree is empty.
				Task shown = tasks.stream().filter(t -> t.getId().equals(filter.getId())).findFirst().orElse(null);
				return shown == null ? new Object[0] : new Object[] { shown };
			}
			// A task whose parent id is not a folder in the registry is also shown at the top, so
			// a task with a missing folder stays visible.
			Set<UUID> folders = tasks.stream().filter(Task::isFolder).map(Task::getId).collect(Collectors.toSet());
			return tasks.stream().filter(t -> t.getParentId() == null || !folders.contains(t.getParentId())).toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			Task folder = (Task) parent;
			// A task that is not a folder never has children here, whatever its parent id points
			// to.
			if (!folder.isFolder()) {
				return new Object[0];
			}
			List<Task> children = new ArrayList<>();
			for (Task task : TaskRegistry.getInstance().getTasks()) {
				// Scans all tasks for each folder that is expanded.
				if (folder.getId().equals(task.getParentId())) {
					children.add(task);
				}
			}
			return children.toArray();
		}

		@Override
		public Object getParent(Object element) {
			UUID parentId = ((Task) element).getParentId();
			return parentId == null ? null : TaskRegistry.getInstance().find(parentId, null);
		}

		@Override
		public boolean hasChildren(Object element) {
			return ((Task) element).hasChildren();
		}
	}

	/**
	 * Makes the shortcuts shown in the tree's context menu work while the tree has the focus: a
	 * key press matching an enabled item's accelerator selects that item.
	 */
	final class MenuBinder {

		private Menu menu;

		MenuBinder() {
			// Added once, for the life of the tree; bindMenu only changes which menu is searched.
			viewer.getTree().addListener(SWT.KeyDown, this::keyPressed);
		}

		/** Binds the shortcuts of the menu's current items (the menu is rebuilt on every showing). */
		void bindMenu(Menu menu) {
			this.menu = menu;
		}

		private void keyPressed(Event event) {
			if (menu == null || menu.isDisposed()) {
				return;
			}
			// Rebuilds the items for the current selection, as showing the menu does.
			menu.notifyListeners(SWT.Show, new Event());
			// Both forms are tried. Example: Ctrl+d gives stateMask CTRL and keyCode 'd', so key
			// is CTRL|'D' and plain is CTRL|'d'; an accelerator set with either letter case
			// matches.
			int key = event.stateMask | Character.toUpperCase(event.keyCode);
			int plain = event.stateMask | event.keyCode;
			for (MenuItem item : menu.getItems()) {
				int accelerator = item.getAccelerator();
				// The first enabled item that matches wins. doit=false keeps the tree from also
				// handling the key.
				if (accelerator != 0 && item.isEnabled() && (accelerator == key || accelerator == plain)) {
					event.doit = false;
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
		}
	}
}
