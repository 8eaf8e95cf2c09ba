/*
 * Base for resource tree tabs built on TreeController. It installs a label provider for TreeNode
 * rows, a context menu rebuilt from populateMenu each time it is filled, and an open action.
 * Opening builds a throwaway menu through the same populateMenu, catches the item the subclass
 * marks as default, fires it, and then disposes the menu. This way a double click always does what
 * the menu's default entry would do.
 */
package app.connections.tree;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import app.eldanex.gui.AppWindow;
import app.utils.connman.ConnectionHandle;
import t3.sharing.ShareType;
import t3.utils.gui.icons.IconFactory;
import t3.utils.widgets.TypedWidgetFactory;

/**
 * A tree of the user's resources (see {@link ResourcesModel}) whose context menu the subclass
 * fills for the node under it; a double click or Enter does what that menu's default item does.
 */
public abstract class BaseTab extends TreeController {

	protected final AppWindow appWindow;

	protected final ConnectionCache treeRoot;

	protected BaseTab(AppWindow appWindow, Composite parent, TypedWidgetFactory<Tree> style) {
		super(appWindow, parent, style, ShareType.MONGODB_CONNECTION, false);
		this.appWindow = appWindow;
		// Keeps the superclass's model under a second name.
		this.treeRoot = model;
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// A null name shows an empty label rather than "null".
				return element instanceof TreeNode node ? java.util.Objects.toString(node.getName(), "") : super.getText(element);
			}

			@Override
			public Image getImage(Object element) {
				// Rows without an icon show no image.
				return element instanceof TreeNode node && node.getIcon() != null ? IconFactory.getImage(node.getIcon()) : null;
			}
		});
		setContextMenuFiller(menu -> {
			// The same menu is reused, so the old items are disposed before it is filled for the
			// current selection.
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			TreeNode node = getSelectedNode();
			if (node != null) {
				populateMenu(menu, node);
			}
		});
		onOpen(() -> {
			TreeNode node = getSelectedNode();
			if (node != null) {
				// The default item of the node's menu (GTK's menus keep none, so it is noted here); a row without one opens or closes.
				MenuItem[] defaultItem = new MenuItem[1];
				// checkSubclass is overridden because SWT otherwise refuses subclasses of its
				// widgets.
				Menu menu = new Menu(tree) {
					@Override
					protected void checkSubclass() {
					}

					@Override
					public void setDefaultItem(MenuItem item) {
						defaultItem[0] = item;
					}
				};
				populateMenu(menu, node);
				if (defaultItem[0] != null) {
					// Fires the item's selection listeners directly with an empty event, as if the
					// user had chosen it.
					defaultItem[0].notifyListeners(SWT.Selection, new Event());
				} else {
					viewer.setExpandedState(node, !viewer.getExpandedState(node));
				}
				// Disposing the menu disposes its items too, so nothing built for this lookup
				// stays behind.
				menu.dispose();
			}
		});
	}

	@Override
	protected ConnectionCache createPresenter(ShareType type) {
		return new ResourcesModel(viewer);
	}

	/** The folders of this tree stand for no entry of the Connection Manager. */
	@Override
	public ConnectionHandle toHandle(ResourceFolder folder) {
		return null;
	}

	/** Adds the items for the node to its context menu. */
	public abstract void populateMenu(Menu menu, TreeNode item);

	protected MenuItem addItem(Menu menu, String text, Consumer<SelectionEvent> action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(action));
		return item;
	}

	/** The item that opens or closes the folder in the tree. */
	protected MenuItem addDefaultItem(TreeNode node, Menu menu) {
		boolean expanded = viewer.getExpandedState(node);
		// The state is read once, when the menu is built. For example, an expanded folder gets
		// "&Collapse", which sets it collapsed; the & marks the mnemonic letter.
		return addItem(menu, expanded ? "&Collapse" : "&Expand", e -> viewer.setExpandedState(node, !expanded));
	}

	protected ConnectionActions connectionActions() {
		// A new instance on each call; it holds only the window.
		return new ConnectionActions(appWindow);
	}

	/** Reads the resources again. */
	public void reload() {
		model.refresh();
	}
}
