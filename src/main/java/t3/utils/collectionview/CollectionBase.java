package t3.utils.collectionview;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import app.history.CollectionHistory;
import app.utils.ClipboardUtils;
import app.utils.connman.Connection2;
import app.utils.docsview.CopyKind;
import app.utils.docsview.DocViewOptions;
import app.utils.docsview.DocumentView;
import app.utils.docsview.DocumentView.Node;
import app.utils.docsview.PagedView;
import app.utils.docsview.ViewType;
import app.utils.gui.dialogs.MessageBoxes;
import dbdoc.utils.document.FieldType;
import t3.history.options.HistoryOptions;
import t3.utils.docsview.dialogs.InsertJsonDialog;
import t3.utils.docsview.editor.ValueDialog;
import t3.utils.docsview.editor.ValueDialogFactory;
import t3.utils.swt.SwtUtils;
import t3.utils.validation.JsonValidator;

/**
 * The documents view of a collection query: the shown page of documents as a tree, a table or
 * JSON, the result tool bar that switches between them, and the document commands (insert, edit,
 * delete, add, rename and remove fields, edit values, copy) that write to the collection by _id.
 */
public abstract class CollectionBase extends PagedView {

	public String databaseName;

	public String collectionName;

	/** The tool bar above the documents: view modes and expand/collapse. */
	protected ToolBar resultToolBar;
	/** The view settings drop-down of the result tool bar. */
	protected Menu settingsMenu;

	protected DocumentView documentView;

	/** Whether the document changes made here go to the collection history. */
	public HistoryOptions historyOptions = CollectionHistory.options();

	protected CollectionBase(Composite parent, int style) {
		super(parent, style);
	}

	/** Builds the result tool bar and the documents view in {@code parent}. */
	protected void buildResultsArea(Composite parent) {
		resultToolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		resultToolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		buildResultToolBar();
		documentView = new DocumentView(parent, SWT.NONE);
		documentView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		settingsMenu = createSettingsMenu(resultToolBar, documentView);
		Menu menu = new Menu(documentView.getShell(), SWT.POP_UP);
		documentView.setMenu(menu);
		menu.addListener(SWT.Show, e -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			fillContextMenu(menu, getSupportedOptions());
		});
		documentView.getTreeViewer().addDoubleClickListener(e -> {
			if (getViewOptions().canEditValue()) {
				editValue();
			}
		});
	}

	/** Fills the result tool bar: one radio item per view mode, then expand and collapse. */
	protected void buildResultToolBar() {
		for (ViewType type : new ViewType[] { ViewType.TREE, ViewType.TABLE, ViewType.JSON }) {
			ToolItem item = new ToolItem(resultToolBar, SWT.RADIO);
			item.setText(type == ViewType.TREE ? "Tree" : type == ViewType.TABLE ? "Table" : "JSON");
			item.setToolTipText(item.getText() + " View");
			item.setSelection(type == ViewType.TREE);
			item.addListener(SWT.Selection, e -> {
				if (item.getSelection()) {
					onViewTypeSelected(type);
				}
			});
		}
		new ToolItem(resultToolBar, SWT.SEPARATOR);
		ToolItem expand = new ToolItem(resultToolBar, SWT.PUSH);
		expand.setText("Expand");
		expand.addListener(SWT.Selection, e -> expandAll());
		ToolItem collapse = new ToolItem(resultToolBar, SWT.PUSH);
		collapse.setText("Collapse");
		collapse.addListener(SWT.Selection, e -> documentView.getTreeViewer().collapseAll());
	}

	/** Shows a page of documents. */
	protected void showDocuments(List<Document> documents) {
		if (!SwtUtils.isNullOrDisposed(documentView)) {
			documentView.setDocuments(documents);
		}
	}

	public DocumentView getDocumentView() {
		return documentView;
	}

	/** What can be done with the shown documents, as allowed for the view's connection. */
	public DocViewOptions getSupportedOptions() {
		Connection2 connection = getConnection();
		return new DocViewOptions(null, connection == null ? null : connection.getConnectionInfo());
	}

	/** Fills the documents' context menu with the commands the selection allows. */
	protected void fillContextMenu(Menu menu, DocViewOptions supportedOptions) {
		DocViewOptions options = getViewOptions();
		addItem(menu, "View Document (JSON)...", options.canViewDocument(), this::viewDocument);
		addItem(menu, "Edit Document (JSON)...", options.canEditDocument(), this::editDocument);
		addItem(menu, "Insert Document...", options.isAddDocEnabled(), this::insertDocument);
		addItem(menu, "Delete Document", options.canDeleteDocument(), this::deleteDocument);
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "Edit Value...", options.canEditValue(), this::editValue);
		addItem(menu, "Add Field...", options.canAddField(), this::addField);
		addItem(menu, "Rename Field...", options.canRenameField(), this::renameField);
		addItem(menu, "Remove Field", options.canRemoveField() || options.canRemoveElement(), this::removeField);
		new MenuItem(menu, SWT.SEPARATOR);
		boolean copy = !supportedOptions.isCopyRestricted();
		addItem(menu, "Copy Document(s) as JSON", copy && !documentView.getSelectedDocuments().isEmpty(),
				this::copyDocuments);
		addItem(menu, "Copy Value", copy && !documentView.getSelectedNodes().isEmpty(), () -> copy(CopyKind.VALUE));
		addItem(menu, "Refresh", getConnection() != null, this::refresh);
	}

	private static void addItem(Menu menu, String text, boolean enabled, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(enabled);
		item.addListener(SWT.Selection, e -> action.run());
	}

	/** Whether the documents may not be changed. */
	public abstract boolean isReadOnly();

	/** The collection the view writes to. */
	protected MongoCollection<Document> getMongoCollection() {
		return getConnection().getMongoDatabase(databaseName).getCollection(collectionName);
	}

	/** Records the view's writes in the collection history. */
	protected CollectionHistory history() {
		return new CollectionHistory(historyOptions, getConnection(), databaseName, collectionName);
	}

	private Node selectedNode() {
		List<Node> nodes = documentView.getSelectedNodes();
		return nodes.size() == 1 ? nodes.get(0) : null;
	}

	private Document selectedDocument() {
		List<Document> docs = documentView.getSelectedDocuments();
		return docs.size() == 1 ? docs.get(0) : null;
	}

	@Override
	public DocViewOptions getViewOptions() {
		DocViewOptions options = getSupportedOptions();
		boolean editable = !isReadOnly() && getConnection() != null;
		Node node = selectedNode();
		Document doc = selectedDocument();
		boolean field = node != null && !node.isDocument();
		boolean scalar = field && ValueDialogFactory.create(DocumentView.typeOf(node.getValue()), null, null) != null;
		options.setViewJsonEnabled(doc != null);
		options.setRefreshDocEnabled(doc != null);
		options.setCopyDocEnabled(doc != null);
		options.setAddDocEnabled(editable);
		options.setEditJsonEnabled(editable && doc != null && hasDocumentId());
		options.setDeleteDocEnabled(editable && !documentView.getSelectedDocuments().isEmpty() && hasDocumentId());
		options.setEditValueEnabled(editable && scalar && !"_id".equals(node.getPath()));
		options.setRenameKeyEnabled(editable && field && !node.isArrayElement() && !"_id".equals(node.getPath()));
		options.setRemoveFieldEnabled(editable && field && !node.isArrayElement() && !"_id".equals(node.getPath()));
		options.setAddKeyEnabled(editable && node != null && node.getValue() instanceof Document);
		return options;
	}

	@Override
	public DocViewOptions getSelectionState() {
		return getViewOptions();
	}

	@Override
	public boolean hasDocumentId() {
		List<Document> docs = documentView.getSelectedDocuments();
		return !docs.isEmpty() && docs.stream().allMatch(d -> d.containsKey("_id"));
	}

	@Override
	public boolean isTreeView() {
		return documentView.getViewType() == ViewType.TREE;
	}

	@Override
	public boolean isTableView() {
		return documentView.getViewType() == ViewType.TABLE;
	}

	@Override
	public boolean isJsonView() {
		return documentView.getViewType() == ViewType.JSON;
	}

	@Override
	public boolean supportsTreeView() {
		return true;
	}

	@Override
	public boolean supportsTableView() {
		return true;
	}

	@Override
	public boolean supportsJsonView() {
		return true;
	}

	@Override
	public void onViewTypeSelected(ViewType viewType) {
		documentView.setViewType(viewType);
		for (ToolItem item : resultToolBar.getItems()) {
			if ((item.getStyle() & SWT.RADIO) != 0) {
				item.setSelection(item.getText().equalsIgnoreCase(viewType.name()));
			}
		}
	}

	@Override
	public void expandAll() {
		documentView.getTreeViewer().expandAll();
	}

	@Override
	public void copy(CopyKind kind) {
		Node node = selectedNode();
		if (node == null) {
			return;
		}
		Object value = node.getValue();
		String text = switch (kind) {
		case VALUE_AS_TEXT -> DocumentView.valueText(value);
		case VALUE -> jsonValue(value);
		case FIELD -> "\"" + node.getName() + "\": " + jsonValue(value);
		case FIELD_PATH -> node.getPath();
		case OBJECT_ID_DATE -> value instanceof ObjectId id ? id.getDate().toInstant().toString() : null;
		};
		if (text != null) {
			ClipboardUtils.copyToClipboard(text);
		}
	}

	private static String jsonValue(Object value) {
		String json = new Document("v", value).toJson(DocumentView.JSON);
		int start = json.indexOf(':') + 1;
		return json.substring(start, json.lastIndexOf('}')).trim();
	}

	@Override
	public void copyDocuments() {
		List<Document> docs = documentView.getSelectedDocuments();
		if (!docs.isEmpty()) {
			ClipboardUtils.copyToClipboard(docs.stream().map(DocumentView::toJson).collect(Collectors.joining("\n")));
		}
	}

	@Override
	public void copyDocumentsAsCsv(boolean selectionOnly) {
		copyDelimited(selectionOnly, ",");
	}

	@Override
	public void copyDocumentsForExcel(boolean selectionOnly) {
		copyDelimited(selectionOnly, "\t");
	}

	private void copyDelimited(boolean selectionOnly, String delimiter) {
		List<Document> docs = selectionOnly ? documentView.getSelectedDocuments() : documentView.getDocuments();
		List<String> keys = new ArrayList<>();
		docs.forEach(d -> d.keySet().stream().filter(k -> !keys.contains(k)).forEach(keys::add));
		StringBuilder sb = new StringBuilder(String.join(delimiter, keys)).append('\n');
		for (Document d : docs) {
			sb.append(keys.stream().map(k -> d.containsKey(k) ? csv(DocumentView.valueText(d.get(k)), delimiter) : "")
					.collect(Collectors.joining(delimiter))).append('\n');
		}
		ClipboardUtils.copyToClipboard(sb.toString());
	}

	private static String csv(String text, String delimiter) {
		return text.contains(delimiter) || text.contains("\"") || text.contains("\n")
				? "\"" + text.replace("\"", "\"\"") + "\""
				: text;
	}

	@Override
	public void pasteDocumentsAction() {
		Object contents = ClipboardUtils.getContents();
		String text = contents == null ? null : contents.toString();
		if (text == null || text.isBlank()) {
			return;
		}
		insertJson(text);
	}

	@Override
	public void insertDocument() {
		InsertJsonDialog dialog = new InsertJsonDialog(getShell(), new JsonValidator(), false);
		dialog.setOnAdd(text -> insertJson((String) text));
		dialog.open();
	}

	/**
	 * Inserts the documents the text holds (one document, or several one after another) and shows
	 * the page again; an unreadable text is reported.
	 */
	public boolean insertJson(String text) {
		List<Document> docs = new ArrayList<>();
		try {
			String trimmed = text.trim();
			if (trimmed.startsWith("[")) {
				Document.parse("{\"a\":" + trimmed + "}").getList("a", Document.class).forEach(docs::add);
			} else {
				docs.add(Document.parse(trimmed));
			}
			if (docs.size() == 1) {
				getMongoCollection().insertOne(docs.get(0));
			} else {
				getMongoCollection().insertMany(docs);
			}
			history().record("insert", List.of(), docs);
		} catch (RuntimeException e) {
			MessageBoxes.showErrorWithCause(getShell(), "Insert Document", "The document could not be inserted.", e);
			return false;
		}
		refresh();
		return true;
	}

	@Override
	public void openUpdateDialog(boolean selectionOnly) {
		editDocument();
	}

	@Override
	public void openDeleteDialog(boolean selectionOnly) {
		deleteDocument();
	}

	@Override
	public void viewDocument() {
		Document doc = selectedDocument();
		if (doc != null) {
			MessageBoxes.showOptionsWithBody(getShell(), "View Document", parent -> {
				org.eclipse.swt.custom.StyledText text = new org.eclipse.swt.custom.StyledText(parent,
						SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.BORDER);
				text.setText(DocumentView.toJson(doc));
				GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
				data.widthHint = 500;
				data.heightHint = 400;
				text.setLayoutData(data);
				return text;
			}, SWT.NONE, new String[] { "Close" }, 0);
		}
	}

	@Override
	public void editDocument() {
		Document doc = selectedDocument();
		if (doc == null) {
			return;
		}
		InsertJsonDialog dialog = new InsertJsonDialog(getShell(), new JsonValidator(), false);
		dialog.setInitialText(DocumentView.toJson(doc));
		dialog.setOnAdd(text -> replaceDocument(doc, (String) text));
		dialog.open();
	}

	/** Replaces the stored document by the one the text holds (same _id) and shows the page again. */
	public boolean replaceDocument(Document original, String text) {
		try {
			Document replacement = Document.parse(text);
			replacement.putIfAbsent("_id", original.get("_id"));
			CollectionHistory history = history();
			List<Document> before = history.read(Filters.eq("_id", original.get("_id")));
			getMongoCollection().replaceOne(Filters.eq("_id", original.get("_id")), replacement);
			history.record("update", before, history.read(Filters.eq("_id", original.get("_id"))));
		} catch (RuntimeException e) {
			MessageBoxes.showErrorWithCause(getShell(), "Edit Document", "The document could not be saved.", e);
			return false;
		}
		refresh();
		return true;
	}

	@Override
	public void deleteDocument() {
		List<Document> docs = documentView.getSelectedDocuments();
		if (docs.isEmpty() || !hasDocumentId()) {
			return;
		}
		String what = docs.size() == 1 ? "the selected document" : "the " + docs.size() + " selected documents";
		if (MessageBoxes.askYesNo(getShell(), "Delete Document", "Delete " + what + "?")) {
			deleteDocuments(docs);
		}
	}

	/** Deletes these documents by their _id and shows the page again. */
	public void deleteDocuments(List<Document> docs) {
		try {
			CollectionHistory history = history();
			List<Document> before = history.read(Filters.in("_id", docs.stream().map(d -> d.get("_id")).toList()));
			getMongoCollection().deleteMany(Filters.in("_id", docs.stream().map(d -> d.get("_id")).toList()));
			history.record("delete", before, List.of());
		} catch (RuntimeException e) {
			MessageBoxes.showErrorWithCause(getShell(), "Delete Document", "The document could not be deleted.", e);
		}
		refresh();
	}

	@Override
	public void deleteSelectedItems() {
		deleteDocument();
	}

	@Override
	public void refreshDocument() {
		refresh();
	}

	@Override
	public void editValue() {
		Node node = selectedNode();
		if (node == null) {
			return;
		}
		ValueDialog dialog = ValueDialogFactory.create(DocumentView.typeOf(node.getValue()), getShell(), null);
		if (dialog == null) {
			return;
		}
		dialog.setValue(node.getValue());
		if (dialog.open() == Window.OK) {
			setValue(node, dialog.getValue());
		}
	}

	/** Sets the value of the node's field in the stored document and shows the page again. */
	public void setValue(Node node, Object value) {
		update(node, Updates.set(node.getPath(), value), "Edit Value");
	}

	@Override
	public void addValue() {
		addField();
	}

	@Override
	public void addField() {
		Node node = selectedNode();
		if (node == null || !(node.getValue() instanceof Document)) {
			return;
		}
		InputDialog name = new InputDialog(getShell(), "Add Field", "Field name:", "",
				t -> t.isBlank() || t.contains(".") || t.startsWith("$") ? "Not a valid field name" : null);
		if (name.open() != Window.OK) {
			return;
		}
		InputDialog value = new InputDialog(getShell(), "Add Field", "Value (JSON, e.g. \"text\", 12, { a: 1 }):",
				"\"\"", t -> {
					try {
						parseValue(t);
						return null;
					} catch (RuntimeException e) {
						return "Not a valid JSON value";
					}
				});
		if (value.open() == Window.OK) {
			String path = node.isDocument() ? name.getValue() : node.getPath() + "." + name.getValue();
			update(node, Updates.set(path, parseValue(value.getValue())), "Add Field");
		}
	}

	private static Object parseValue(String json) {
		return Document.parse("{\"v\": " + json + "}").get("v");
	}

	@Override
	public void addElement() {
		addField();
	}

	@Override
	public void addColumn() {
		addField();
	}

	@Override
	public void renameField() {
		Node node = selectedNode();
		if (node == null || node.isDocument()) {
			return;
		}
		InputDialog dialog = new InputDialog(getShell(), "Rename Field", "New name of '" + node.getName() + "':",
				node.getName(), t -> t.isBlank() || t.contains(".") || t.startsWith("$") ? "Not a valid field name" : null);
		if (dialog.open() == Window.OK) {
			renameField(node, dialog.getValue());
		}
	}

	/** Renames the node's field in the stored document and shows the page again. */
	public void renameField(Node node, String newName) {
		String path = node.getPath();
		String parent = path.contains(".") ? path.substring(0, path.lastIndexOf('.') + 1) : "";
		update(node, Updates.rename(path, parent + newName), "Rename Field");
	}

	@Override
	public void removeField() {
		Node node = selectedNode();
		if (node != null && !node.isDocument()
				&& MessageBoxes.askYesNo(getShell(), "Remove Field", "Remove the field '" + node.getPath() + "'?")) {
			update(node, Updates.unset(node.getPath()), "Remove Field");
		}
	}

	private void update(Node node, org.bson.conversions.Bson update, String title) {
		try {
			CollectionHistory history = history();
			List<Document> before = history.read(Filters.eq("_id", node.getDocument().get("_id")));
			getMongoCollection().updateOne(Filters.eq("_id", node.getDocument().get("_id")), update);
			history.record("update", before, history.read(Filters.eq("_id", node.getDocument().get("_id"))));
		} catch (RuntimeException e) {
			MessageBoxes.showErrorWithCause(getShell(), title, "The document could not be updated.", e);
		}
		refresh();
	}

	@Override
	public void disableTreeFilter() {
		restoreDefaultView();
	}

	@Override
	public void enableTreeFilter() {
		Node node = selectedNode();
		if (node != null) {
			documentView.getTreeViewer().setExpandedState(node, true);
		}
	}

	@Override
	public void restoreDefaultView() {
		documentView.getTreeViewer().collapseAll();
	}

	@Override
	public void expandEmbeddedFields() {
		expandAll();
	}

	@Override
	public void collapseEmbeddedFields() {
		documentView.getTreeViewer().collapseAll();
	}

	@Override
	public void reloadDocuments() {
		refresh();
	}

	@Override
	public void reloadView() {
		showDocuments(documentView.getDocuments());
	}

	@Override
	public boolean isViewSupported() {
		return isTableView();
	}
}
