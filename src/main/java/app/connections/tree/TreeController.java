/*
 * Builds a resource tree widget and passes its user events on to whoever owns it. The constructor
 * wires the parts in a fixed order because each step uses the one before: the tree before the
 * viewer, the viewer before the row styler and content provider, and the tree before shortcuts,
 * menu and mouse listeners. Subclasses supply the model through createPresenter and the entry for
 * folder nodes through toHandle. The handlers set through the on... setters and
 * setContextMenuFiller are read only when an event fires, so they may be set or replaced at any
 * time; a null handler makes its event do nothing.
 */
package app.connections.tree;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.AppWindow;
import app.utils.connman.BookmarkOwner;
import app.utils.connman.ConnectionHandle;
import app.utils.connman.RowStyler;
import t3.sharing.ShareType;
import t3.utils.keys.ActionId;
import t3.utils.shortcuts.ShortcutHandler;
import t3.utils.keys.ShortcutTable;
import t3.utils.widgets.TypedWidgetFactory;

/**
 * A composite holding a tree of resources: an optional filter bar on top, then the tree and its
 * viewer, whose content comes from the model made by {@link #createPresenter(ShareType)}. It
 * builds itself in this order: filter bar, container, tree, viewer, model, shortcuts, menu, mouse
 * listeners; the tree is filled once the constructors have run. Owners are told of selection
 * changes, open and delete requests and context menus through the {@code on...} setters.
 */
public abstract class TreeController extends Composite {

	protected final AppWindow window;
	protected final ShareType shareType;
	protected Tree tree;
	protected TreeViewer viewer;
	/** Same as {@link #tree}. */
	protected Tree treeControl;
	/** Same as {@link #viewer}. */
	protected TreeViewer treeViewer;
	/** Colours and decorations of the rows. */
	protected RowStyler styler;
	/**
	 * Made by the subclass's createPresenter during construction, and also the viewer's content
	 * provider and input, so refreshTreeView and whenLoaded act on the same object the tree shows.
	 */
	protected ConnectionCache model;
	/** Which share items are expanded. */
	final ExpansionState expansionState = new ExpansionState();

	/**
	 * Gets true when at least one row is selected and false when none is; only notifySelection
	 * calls it.
	 */
	private Consumer<Boolean> selectionHandler;
	private Runnable openHandler;
	private Runnable deleteHandler;
	private Consumer<Menu> contextMenuFiller;

	/**
	 * @param treeFactory makes the tree (its style: header, lines, selection)
	 * @param lazy unused by local trees: their content is at hand at once
	 */
	protected TreeController(AppWindow window, Composite parent, TypedWidgetFactory<Tree> treeFactory, ShareType shareType,
			boolean lazy) {
		super(parent, SWT.NONE);
		this.window = window;
		this.shareType = shareType;
		// One column with no margins or spacing, so the filter bar and the tree container stack
		// flush against the composite's edges.
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		// The returned composite is ignored, so a subclass's filter bar must add itself to this
		// composite and set its own layout data.
		createFilterBar(this);
		Composite container = createContainer(this);
		tree = treeFactory.createWidget(container);
		treeControl = tree;
		viewer = new TreeViewer(tree);
		treeViewer = viewer;
		// With hash lookup the viewer finds an element's item by equals and hashCode instead of by
		// scanning, so tree elements need consistent equals and hashCode.
		viewer.setUseHashlookup(true);
		styler = new RowStyler(viewer);
		// This runs inside this class's constructor, so the subclass's own field initialisers have
		// not run yet and createPresenter must not rely on them.
		model = createPresenter(shareType);
		viewer.setContentProvider(model);
		ShortcutTable shortcuts = new ShortcutTable();
		bindShortcuts(tree, shortcuts);
		// The table is filled before it is installed, so the bindings a subclass adds in its
		// bindShortcuts override take effect.
		ShortcutHandler.install(tree, shortcuts);
		createMenu(tree);
		addMouseListeners();
		// Filled once the subclass constructors have added the columns.
		getDisplay().asyncExec(() -> {
			// The composite may be disposed before the queued task runs, and in that case the fill
			// and focus are skipped.
			if (!isDisposed()) {
				viewer.setInput(model);
				setInitialFocus();
			}
		});
	}

	/** Adds the filter bar to {@code parent}; none by default. */
	protected Composite createFilterBar(Composite parent) {
		return parent;
	}

	/** The composite the tree is made in. */
	protected Composite createContainer(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new org.eclipse.swt.layout.FillLayout());
		return container;
	}

	/** The model that supplies the tree's content. */
	protected abstract ConnectionCache createPresenter(ShareType type);

	/** Select all, by default. */
	protected void bindShortcuts(Tree tree, ShortcutTable shortcuts) {
		shortcuts.bind(ActionId.GENERAL_SELECT_ALL).to(() -> {
			tree.selectAll();
			notifySelection();
		});
	}

	/** A context menu filled by the owner's filler each time it is shown. */
	protected void createMenu(Tree tree) {
		Menu menu = new Menu(tree);
		tree.setMenu(menu);
		// The filler runs on every show, so it sees the selection as it is at that moment; with no
		// filler set nothing is added.
		menu.addListener(SWT.Show, e -> {
			if (contextMenuFiller != null) {
				contextMenuFiller.accept(menu);
			}
		});
	}

	/** A double click opens the selection. */
	protected void addMouseListeners() {
		// SWT sends DefaultSelection for a double click and also for Enter in the tree, so both
		// open the selection.
		tree.addListener(SWT.DefaultSelection, e -> {
			if (openHandler != null) {
				openHandler.run();
			}
		});
	}

	protected void setInitialFocus() {
		tree.setFocus();
	}

	/** Redraws the rows. */
	public void refresh() {
		// Does nothing once the widgets are disposed, so late callbacks can call it.
		if (!isDisposed() && !tree.isDisposed()) {
			viewer.refresh();
		}
	}

	/** Filters the tree again after the filter text changed. */
	protected void refreshTreeView() {
		if (!isDisposed()) {
			model.refresh();
		}
	}

	/** Tells the owner of the selection after the filter changed. */
	protected void updateTreeSelection() {
		notifySelection();
	}

	private void notifySelection() {
		// The tree can be gone while a shortcut or filter callback still runs; in that case the
		// owner is not told.
		if (selectionHandler != null && !tree.isDisposed()) {
			selectionHandler.accept(tree.getSelectionCount() > 0);
		}
	}

	public void onSelectionChanged(Consumer<Boolean> handler) {
		this.selectionHandler = handler;
	}

	public void onOpen(Runnable handler) {
		this.openHandler = handler;
	}

	public void onDelete(Runnable handler) {
		this.deleteHandler = handler;
	}

	protected Runnable getOpenHandler() {
		return openHandler;
	}

	protected Runnable getDeleteHandler() {
		return deleteHandler;
	}

	public void setContextMenuFiller(Consumer<Menu> filler) {
		this.contextMenuFiller = filler;
	}

	public Consumer<Menu> getContextMenuFiller() {
		return contextMenuFiller;
	}

	/** Decides each row's background from its node and its own background. */
	public void setBackgroundResolver(BiFunction<Object, Color, Color> resolver) {
		styler.setBackgroundResolver(resolver);
	}

	/** Decides each row's decoration (an image or a text suffix) from its node; null for none. */
	public void setDecorationResolver(Function<Object, Object> resolver) {
		styler.setDecorationResolver(resolver);
	}

	/** Applies widths saved by column header text; other columns keep theirs. */
	public void setColumnWidths(Map widths) {
		// A null map or a disposed tree leaves every width as it is.
		if (widths == null || tree.isDisposed()) {
			return;
		}
		for (TreeColumn column : tree.getColumns()) {
			Object width = widths.get(column.getText());
			// Entries that are not numbers, or are zero or negative, are skipped. For example,
			// {"Name": 200, "Type": 0} sets only the Name column, to 200 pixels.
			if (width instanceof Number && ((Number) width).intValue() > 0) {
				column.setWidth(((Number) width).intValue());
			}
		}
	}

	/** The model, which also keeps the selection and expanded state. */
	@SuppressWarnings("unchecked")
	public <T extends ConnectionCache & BookmarkOwner> T getTreeModel() {
		// The cast is unchecked. Erasure makes it a cast to ConnectionCache, so a mismatch shows
		// up only where the caller uses the result as the other bound.
		return (T) model;
	}

	public CompletableFuture<Void> whenLoaded() {
		return model.whenLoaded();
	}

	/** The first selected node, or null. */
	public TreeNode getSelectedNode() {
		// Only the first element counts; a selected element that is not a TreeNode gives null,
		// just as an empty selection does.
		IStructuredSelection selection = viewer.getStructuredSelection();
		Object selected = selection.getFirstElement();
		return selected instanceof TreeNode ? (TreeNode) selected : null;
	}

	/** The entry of a folder node. */
	public abstract ConnectionHandle toHandle(ResourceFolder folder);

	/** The entries of the selected rows, folders included, in selection order. */
	public List<ConnectionHandle> getSelectedHandles() {
		TreeItem[] items = tree.getSelection();
		return Arrays.stream(items)
				.map(TreeItem::getData)
				.map(data -> {
					if (data instanceof ConnectionNodeBase) {
						// join blocks the calling thread, which is the UI thread because
						// tree.getSelection is read there, until the node's connection future
						// completes. It throws CompletionException if that future failed.
						return ((ConnectionNodeBase) data).getConnectionFuture().join();
					}
					if (data instanceof ResourceFolder) {
						return toHandle((ResourceFolder) data);
					}
					// Rows of other node types, and any null from toHandle or the future, are
					// removed by the filter below. toList returns an unmodifiable list.
					return null;
				})
				.filter(Objects::nonNull)
				.toList();
	}
}
