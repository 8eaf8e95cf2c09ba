/*
 * Builds the panel from top to bottom: a grid layout with no margins, a wrapping tool bar with
 * three push items and the Select Values check, then the column grid filling the rest. The
 * controller is created last, from the grid and the check. The grid's table then gets a shortcut
 * handler and a menu built from that controller.
 */
package app.utils.docsview.tableview;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.shortcuts.ShortcutHandler;
import t3.utils.tablecolumns.ColumnController;

/**
 * The documents table: a tool bar (clear the sort, go to the first or the last column, select values
 * rather than documents) over the grid that its {@link TableViewController} runs. A click on a
 * column's header sorts by it; the values of the focused column can be dragged out.
 */
public class TableView extends Composite {

	final TableViewController controller;

	public TableView(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// No margins or spacing, so the tool bar sits flush above the grid.
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		setLayout(layout);
		// WRAP: the items a narrow table cuts off go to the tool bar's overflow menu. GTK moves its arrow to the tool
		// bar's new width only once the tool bar's style changes.
		ToolBar bar = new ToolBar(this, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// asyncExec defers the font reset until after the resize is handled; the bar may be
		// disposed by then, hence the check.
		addListener(SWT.Resize, e -> getDisplay().asyncExec(() -> {
			if (!bar.isDisposed()) {
				bar.setFont(bar.getFont());
			}
		}));
		addItem(bar, "Clear Sort", new ClearSortListener(this));
		addItem(bar, "First Column", new SelectFirstListener(this));
		addItem(bar, "Last Column", new SelectLastListener(this));
		ToolItem values = new ToolItem(bar, SWT.CHECK);
		values.setText("Select Values");
		values.setToolTipText("Select the values of the focused column rather than whole documents");
		ColumnController grid = new ColumnController(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.getTable().setLinesVisible(true);
		controller = new TableViewController(grid, new SelectionToggle(values));
		// The controller must exist before the menu is built, because buildMenu receives it.
		ShortcutHandler.install(grid.getTable(), TableViewMenus.buildMenu(controller));
	}

	private static void addItem(ToolBar bar, String text, SelectionListener listener) {
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(listener);
	}

	public TableViewController getController() {
		return controller;
	}

	public TableViewer getViewer() {
		// The viewer belongs to the grid, not to this composite.
		return controller.grid.getViewer();
	}
}
