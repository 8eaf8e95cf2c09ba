/*
 * Declares the commands every documents view must offer and builds the View Settings drop-down
 * that all of them share. createSettingsMenu wires each radio item to a call on the given
 * DocumentView. The field-order items first write into the view's ViewContainer and then hand the
 * whole container back to the DocumentView. Several public methods are aliases that forward to an
 * abstract command, so callers can use either name and subclasses implement each action only once.
 */
package app.utils.docsview;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.connman.Connection2;
import t3.utils.serial.bson.JsonWriters;
import t3.utils.serial.bson.SchemaPrefetcher;

/**
 * Base of the views that show documents of a collection, view or query result in tree, table or
 * JSON form. The main menu's Edit, Document and View menus act on the focused view through the
 * commands declared here; each kind of view implements them on its own data.
 */
public abstract class AbstractDocumentsView extends t3.utils.swt.tabs.ActiveView {

	/** The header above the documents that holds the view's tool bars. */
	protected Composite headerComposite;

	/** The tool bar whose drop-down shows the view settings menu. */
	protected ToolBar settingsToolBar;

	/** View settings menu items: column sizing (table view). */
	protected MenuItem doNotAutoSizeItem;
	protected MenuItem compactSizeItem;
	protected MenuItem fullValuesSizeItem;

	/** View settings menu items: field order. */
	protected MenuItem defaultOrderItem;
	protected MenuItem alphabeticalOrderItem;
	protected MenuItem naturalOrderItem;
	protected MenuItem customOrderItem;

	/** View settings menu items: JSON format (JSON view). */
	protected MenuItem mongoShellExportItem;
	protected MenuItem mongoshExportItem;
	protected MenuItem simpleMultilineExportItem;
	protected MenuItem pureMultilineExportItem;
	protected MenuItem mongoExportItem;

	/** View settings menu item: data type icons (tree and table view). */
	protected MenuItem dataTypeIconsItem;

	/**
	 * Only passes the parent and style on; the settings fields stay null until createSettingsMenu
	 * runs.
	 */
	protected AbstractDocumentsView(Composite parent, int style) {
		super(parent, style);
	}

	/** The view's display settings: the field order of its tree and table. */
	protected final ViewContainer viewContainer = new ViewContainer();

	/**
	 * Adds the view settings drop-down to the tool bar. Its menu sets how the documents view sizes
	 * its table columns, orders the fields, writes the JSON view and whether it shows type icons;
	 * {@link SortMenuListener} enables the items that apply to the shown way each time it opens.
	 *
	 * @return the drop-down menu
	 */
	public Menu createSettingsMenu(ToolBar toolBar, DocumentView documentView) {
		// Remembered so subclasses can reach the tool bar and the header that holds it after the
		// menu is built.
		settingsToolBar = toolBar;
		headerComposite = toolBar.getParent();
		// The pop-up belongs to the tool bar's shell, so it lives and is disposed with that window
		// rather than with the tool bar.
		Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText("View Settings");
		item.addSelectionListener(new DropdownMenuListener(this, menu));
		menu.addMenuListener(new SortMenuListener(this));
		// Handed over before any item is chosen, so the DocumentView starts with this view's
		// field-order settings.
		documentView.setViewSettings(viewContainer);

		doNotAutoSizeItem = radio(menu, "Do Not Auto-Size Columns", () -> documentView.setColumnSizing(DocumentView.SIZE_NONE));
		compactSizeItem = radio(menu, "Compact Column Widths", () -> documentView.setColumnSizing(DocumentView.SIZE_COMPACT));
		fullValuesSizeItem = radio(menu, "Full Column Widths", () -> documentView.setColumnSizing(DocumentView.SIZE_FULL));
		// SWT's setSelection fires no Selection event, so this only marks the default item;
		// setColumnSizing is not called until the user picks an item.
		doNotAutoSizeItem.setSelection(true);
		new MenuItem(menu, SWT.SEPARATOR);
		// null selects the default order; orderFields turns it into setDefaultOrder(true) and
		// keeps the stored sort order as it is.
		defaultOrderItem = radio(menu, "Default Field Order", () -> orderFields(documentView, null));
		alphabeticalOrderItem = radio(menu, "Alphabetical Field Order", () -> orderFields(documentView, SortOrder.Alphabetical));
		naturalOrderItem = radio(menu, "Natural Field Order", () -> orderFields(documentView, SortOrder.Natural));
		customOrderItem = radio(menu, "Custom Field Order", () -> orderFields(documentView, SortOrder.Custom));
		new MenuItem(menu, SWT.SEPARATOR);
		// Writer factories are passed as suppliers, so every selection creates a new writer
		// instead of sharing one instance.
		mongoShellExportItem = jsonItem(menu, "Legacy mongo Shell Syntax", documentView, JsonWriters::createDefaultJsonWriter);
		mongoshExportItem = jsonItem(menu, "mongosh Syntax", documentView, JsonWriters::createDefaultJsonWriterCompact);
		simpleMultilineExportItem = jsonItem(menu, "Relaxed JSON", documentView, JsonWriters::createRelaxedJsonWriter);
		pureMultilineExportItem = jsonItem(menu, "Pure JSON (Quoted Values)", documentView, JsonWriters::createQuotedJsonWriter);
		// A lambda is needed here because this factory takes an argument.
		mongoExportItem = jsonItem(menu, "mongoexport (Extended JSON)", documentView, () -> JsonWriters.createLegacyJsonWriter(false));
		// As with the sizing items, this only marks the default; no setJsonWriter call is made.
		mongoShellExportItem.setSelection(true);
		new MenuItem(menu, SWT.SEPARATOR);
		dataTypeIconsItem = new MenuItem(menu, SWT.CHECK);
		dataTypeIconsItem.setText("Data Type Icons");
		// A check item has already toggled when Selection arrives, so getSelection gives the new
		// state.
		dataTypeIconsItem.addListener(SWT.Selection, e -> documentView.setTypeIcons(dataTypeIconsItem.getSelection()));
		return menu;
	}

	/** Orders the fields of the shown way (tree or table); null for the default order. */
	private void orderFields(DocumentView documentView, SortOrder order) {
		// Only table view writes the table settings; tree view and JSON view both write the tree
		// settings, because isTableView is then false.
		ViewContainer.ViewSettings settings = isTableView() ? viewContainer.getTableSettings() : viewContainer.getTreeSettings();
		// Going back to the default order leaves the stored sort order untouched. For example,
		// choosing Alphabetical, then Default, leaves Alphabetical stored, with the default flag
		// set.
		settings.setDefaultOrder(order == null);
		if (order != null) {
			settings.setSortOrder(order);
		}
		// The whole container is pushed again, so the DocumentView re-reads both the tree and the
		// table settings.
		documentView.setViewSettings(viewContainer);
	}

	private static MenuItem jsonItem(Menu menu, String text, DocumentView documentView, Supplier<SchemaPrefetcher> writer) {
		return radio(menu, text, () -> documentView.setJsonWriter(writer.get()));
	}

	/**
	 * Builds one SWT.RADIO menu item that runs its action when it becomes the selected one.
	 */
	private static MenuItem radio(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.RADIO);
		item.setText(text);
		item.addListener(SWT.Selection, e -> {
			// SWT sends Selection both to the radio item being cleared and to the one being set.
			// Without this check every action would also run when its item loses the selection.
			if (item.getSelection()) {
				action.run();
			}
		});
		return item;
	}

	/** Returns the connection whose data the view shows. */
	public abstract Connection2 getConnection();

	/** The results the view shows, or null when it shows none. */
	public Object getResultData() {
		// The base view keeps no results; subclasses that hold some return them.
		return null;
	}

	/**
	 * Shows the current documents again; views that reload from the server override this.
	 */
	public void refresh() {
		// layout(true, true) recomputes the layout of every descendant, and redraw then repaints
		// the view. No data is read again.
		layout(true, true);
		redraw();
	}

	/** Returns the commands the view offers at all. */
	public abstract DocViewOptions getViewOptions();

	/** Returns the commands the current selection allows. */
	public abstract DocViewOptions getSelectionState();

	/** Whether the selection belongs to a document that has an _id. */
	public abstract boolean hasDocumentId();

	/** Whether the view shows plain text (JSON) rather than a tree or table. */
	public boolean isTextView() {
		// JSON is the only text form by default; a subclass with another text view overrides this.
		return isJsonView();
	}

	/**
	 * The three is*View queries report which way is shown now; the supports*View queries report
	 * which ways the view can show at all.
	 */
	public abstract boolean isTreeView();

	public abstract boolean isTableView();

	public abstract boolean isJsonView();

	public abstract boolean supportsTreeView();

	public abstract boolean supportsTableView();

	public abstract boolean supportsJsonView();

	/** Switches the view to the given way of showing documents, if it supports it. */
	public abstract void onViewTypeSelected(ViewType viewType);

	/** Copies the selection in the given form to the clipboard. */
	public abstract void copy(CopyKind kind);

	/** Copies the selected documents to the clipboard. */
	public abstract void copyDocuments();

	/** Inserts the documents held on the clipboard. */
	public abstract void pasteDocumentsAction();

	/** Opens the dialog to insert a new document. */
	public abstract void insertDocument();

	/** Opens the update dialog; with selectionOnly, for the selected documents. */
	public abstract void openUpdateDialog(boolean selectionOnly);

	/** Opens the delete dialog; with selectionOnly, for the selected documents. */
	public abstract void openDeleteDialog(boolean selectionOnly);

	/** Shows the selected document as JSON, read-only. */
	public abstract void viewDocument();

	/** Edits the selected document as JSON. */
	public abstract void editDocument();

	/** Deletes the selected document. */
	public abstract void deleteDocument();

	/** Deletes the selected items (documents or fields). */
	public abstract void deleteSelectedItems();

	/** Reloads the selected document from the server. */
	public abstract void refreshDocument();

	/** Edits the selected value and its type. */
	public abstract void editValue();

	/** Adds a new value where the selection allows one. */
	public abstract void addValue();

	/** Adds a field to the selected document. */
	public abstract void addField();

	/** Adds an element to the selected array. */
	public abstract void addElement();

	/** Adds a column to the table view. */
	public abstract void addColumn();

	/** Renames the selected field. */
	public abstract void renameField();

	/** Removes the selected field or array element. */
	public abstract void removeField();

	/** Steps into the selected column (shows its content as the table). */
	public abstract void disableTreeFilter();

	/** Steps into the selected cell. */
	public abstract void enableTreeFilter();

	/** Steps out to the documents themselves. */
	public abstract void restoreDefaultView();

	/** Expands the embedded fields of the shown documents. */
	public abstract void expandEmbeddedFields();

	/** Collapses the embedded fields of the shown documents. */
	public abstract void collapseEmbeddedFields();

	/** Reads the documents from the server again. */
	public abstract void reloadDocuments();

	/** Rebuilds the view from the documents it holds (no server round trip). */
	public abstract void reloadView();

	/** Copies the documents as CSV; with selectionOnly, only the selected ones. */
	public abstract void copyDocumentsAsCsv(boolean selectionOnly);

	/** Copies the documents tab-separated for Excel; with selectionOnly, only the selected ones. */
	public abstract void copyDocumentsForExcel(boolean selectionOnly);

	/** Whether the view can size its table columns to their content (the sizing menu items). */
	public abstract boolean isViewSupported();

	/** Sets the selected values (fields of several documents) to one new value. */
	public abstract void editSelectedValues();

	/** Shows the document the selected reference (DBRef) points to. */
	public abstract void followReference();

	/** Same as {@link #pasteDocumentsAction()}. */
	public void pasteDocuments() {
		// Alias kept so menu code can use the paste name; the work is done in
		// pasteDocumentsAction.
		pasteDocumentsAction();
	}

	/** Same as {@link #openDeleteDialog(boolean)}. */
	public void openRemoveDialog(boolean selectionOnly) {
		openDeleteDialog(selectionOnly);
	}

	/** Same as {@link #deleteDocument()}. */
	public void removeDocument() {
		deleteDocument();
	}

	/** Same as {@link #deleteSelectedItems()}. */
	public void removeMultipleDocuments() {
		deleteSelectedItems();
	}

	/** Same as {@link #copyDocuments()}. */
	public void copyDocument() {
		copyDocuments();
	}

	/** Adds a field or element into the selected embedded value: {@link #addElement()}. */
	public void addChildField() {
		addElement();
	}

	/** Same as {@link #addValue()}. */
	public void addFieldToValue() {
		addValue();
	}

	/**
	 * The three enable*View commands pass their ViewType to onViewTypeSelected, which decides what
	 * a view that lacks that way does.
	 */
	public void enableTreeView() {
		onViewTypeSelected(ViewType.TREE);
	}

	public void enableTableView() {
		onViewTypeSelected(ViewType.TABLE);
	}

	public void enableJsonView() {
		onViewTypeSelected(ViewType.JSON);
	}
}
