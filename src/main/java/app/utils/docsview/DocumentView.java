/*
 * Shows one list of BSON documents in three views stacked in one composite: a JFace tree of Node
 * wrappers, a TableView whose DocumentWrapper rows map back to their root Node, and read-only JSON
 * text with each document's start offset recorded. setDocuments rebuilds all three every time, and
 * each display setter calls it again, so a setting applies to every view at once. Selection
 * queries turn table rows, table cells and the JSON caret back into Nodes and documents. Static
 * helpers give the value text and field type that every column uses.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.connman.StatsService;
import app.utils.docsview.tableview.DocumentWrapper;
import app.utils.docsview.tableview.TableView;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import t3.utils.gui.icons.IconFactory;
import t3.utils.serial.bson.SchemaPrefetcher;
import t3.utils.serial.bson.JsonWriters;
import t3.utils.tablecolumns.LabelProvider;

/**
 * Shows a page of documents one way at a time: as a tree of fields (name, value, type), as a
 * table (a row per document, a column per top-level field) or as JSON text.
 */
public class DocumentView extends Composite {

	/** How the JSON view and the copy commands write documents. */
	public static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true)
			.build();

	/** A document (empty path) or a field or array element within one. */
	public static final class Node {

		/**
		 * Null for a document node. Children point back to the node that built them, and the
		 * tree's getParent relies on that.
		 */
		private final Node parent;

		private final Document document;

		/**
		 * Field names (String) and array indexes (Integer) from the document down to the node,
		 * empty for the document itself. append copies the list, so a path is never changed after
		 * construction.
		 */
		private final List<Object> path;

		/**
		 * For a document node this is the document itself, so children() walks its entries the
		 * same way as any embedded Map.
		 */
		private final Object value;

		Node(Node parent, Document document, List<Object> path, Object value) {
			this.parent = parent;
			this.document = document;
			this.path = path;
			this.value = value;
		}

		public Node getParent() {
			return parent;
		}

		/** The document the node lies in. */
		public Document getDocument() {
			return document;
		}

		public Object getValue() {
			return value;
		}

		public boolean isDocument() {
			return path.isEmpty();
		}

		/** Whether the node is an element of an array. */
		public boolean isArrayElement() {
			return !path.isEmpty() && path.get(path.size() - 1) instanceof Integer;
		}

		/** The field name, or the element's index, or the document's _id for a document. */
		public String getName() {
			if (path.isEmpty()) {
				Object id = document.get("_id");
				// A document is named by its _id, formatted like any other value, so an ObjectId
				// id shows in the ObjectId("...") form.
				return id == null ? "(document)" : valueText(id);
			}
			return String.valueOf(path.get(path.size() - 1));
		}

		/** The dotted path from the document, as updates name fields. */
		public String getPath() {
			// Indexes appear as plain numbers, so element 2 of tags below address gives
			// address.tags.2. A document node gives the empty string.
			StringBuilder sb = new StringBuilder();
			for (Object part : path) {
				if (sb.length() > 0) {
					sb.append('.');
				}
				sb.append(part);
			}
			return sb.toString();
		}

		/**
		 * Builds new nodes on every call. equals and hashCode below make them match the nodes the
		 * tree already holds, which keeps expansion and selection across refreshes. Scalar values
		 * have no children.
		 */
		Node[] children() {
			List<Node> list = new ArrayList<>();
			if (value instanceof Map<?, ?> map) {
				for (Map.Entry<?, ?> e : map.entrySet()) {
					list.add(new Node(this, document, append(e.getKey()), e.getValue()));
				}
			} else if (value instanceof List<?> items) {
				for (int i = 0; i < items.size(); i++) {
					list.add(new Node(this, document, append(i), items.get(i)));
				}
			}
			return list.toArray(new Node[0]);
		}

		private List<Object> append(Object part) {
			List<Object> p = new ArrayList<>(path);
			p.add(part);
			return p;
		}

		@Override
		public boolean equals(Object o) {
			// Compares the document by identity and the path by value, so two documents with equal
			// contents stay separate nodes.
			return o instanceof Node n && n.document == document && n.path.equals(path);
		}

		@Override
		public int hashCode() {
			// Uses the identity hash so that it agrees with the identity comparison in equals.
			return System.identityHashCode(document) * 31 + path.hashCode();
		}
	}

	/**
	 * All three controls are children of this composite, and only stack.topControl is visible.
	 */
	private final StackLayout stack = new StackLayout();

	private final TreeViewer treeViewer;

	private final TableView tableView;

	private final TableViewer tableViewer;

	/** The table's rows (one per document) and the tree's document node of each. */
	private final Map<DocumentWrapper, Node> rowNodes = new IdentityHashMap<>();

	private final StyledText jsonText;

	/**
	 * The character offset where each document's JSON starts in jsonText, kept parallel to
	 * documents. getSelectedDocuments maps the caret through it.
	 */
	private final List<Integer> jsonOffsets = new ArrayList<>();

	/**
	 * setDocuments replaces this with a copy, so later changes to the caller's list do not reach
	 * the view.
	 */
	private List<Document> documents = Collections.emptyList();

	private ViewType viewType = ViewType.TREE;

	/** Table columns keep their width. */
	public static final int SIZE_NONE = 0;

	/** Table columns fit their content up to {@link #COMPACT_WIDTH}. */
	public static final int SIZE_COMPACT = 1;

	/** Table columns fit their whole content. */
	public static final int SIZE_FULL = 2;

	/**
	 * Upper bound in pixels for SIZE_COMPACT. A column whose packed width is smaller keeps that
	 * width.
	 */
	private static final int COMPACT_WIDTH = 200;

	private ViewContainer settings = new ViewContainer();

	private SchemaPrefetcher jsonWriter = JsonWriters.createDefaultJsonWriter();

	private int columnSizing = SIZE_NONE;

	/**
	 * Off by default, so typeIcon returns null and loads no images until setTypeIcons(true) is
	 * called.
	 */
	private boolean typeIcons;

	public DocumentView(Composite parent, int style) {
		super(parent, style);
		setLayout(stack);

		treeViewer = new TreeViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// The input is the list of document nodes that setDocuments builds.
				return ((List<?>) input).toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				Node[] children = ((Node) element).children();
				// Only the fields of a document are sorted. Array elements keep their index order
				// whatever the setting.
				if (((Node) element).getValue() instanceof Map
						&& settings.getTreeSettings().getEffectiveOrder() == SortOrder.Alphabetical) {
					Arrays.sort(children, Comparator.comparing(Node::getName));
				}
				return children;
			}

			@Override
			public Object getParent(Object element) {
				return ((Node) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				Object v = ((Node) element).getValue();
				// Empty documents and empty arrays show no expander.
				return v instanceof Map<?, ?> m ? !m.isEmpty() : v instanceof List<?> l && !l.isEmpty();
			}
		});
		// Document rows get their one-based position in the page: the third document with _id 7
		// shows as (3) 7.
		treeColumn("Key", 220, n -> n.isDocument() ? "(" + (documents.indexOf(n.getDocument()) + 1) + ") " + n.getName()
				: n.getName());
		treeColumn("Value", 320, n -> valueText(n.getValue()));
		treeColumn("Type", 110, n -> typeOf(n.getValue()).toString());

		tableView = new TableView(this);
		tableViewer = tableView.getViewer();

		jsonText = new StyledText(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		// The tree shows first, which matches the TREE default of viewType.
		stack.topControl = treeViewer.getControl();
	}

	private void treeColumn(String title, int width, java.util.function.Function<Node, String> text) {
		TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((Node) element);
			}

			@Override
			public Image getImage(Object element) {
				// The type icon appears only in the column titled Key. The test compares the title
				// text, so renaming that column also removes its icon.
				return title.equals("Key") ? typeIcon(((Node) element).getValue()) : null;
			}
		});
	}

	/** Shows these documents in every way (the shown way at once, the others when chosen). */
	public void setDocuments(List<Document> documents) {
		this.documents = new ArrayList<>(documents);
		List<Node> roots = new ArrayList<>();
		for (Document d : this.documents) {
			// A document's root node has a null parent, an empty path and the document itself as
			// its value.
			roots.add(new Node(null, d, Collections.emptyList(), d));
		}
		treeViewer.setInput(roots);
		// A single document is expanded at once, so its fields show without a click.
		if (roots.size() == 1) {
			treeViewer.setExpandedState(roots.get(0), true);
		}
		fillTable(roots);
		// The offsets are rebuilt together with the text, so index i still matches
		// documents.get(i).
		jsonOffsets.clear();
		StringBuilder sb = new StringBuilder();
		for (Document d : this.documents) {
			// The offset is recorded before appending, so it points at the document's first
			// character. Each document ends with a newline: if the first JSON is 40 characters
			// long, the second document starts at offset 41.
			jsonOffsets.add(sb.length());
			sb.append(jsonWriter.toJson(d)).append('\n');
		}
		jsonText.setText(sb.toString());
	}

	private void fillTable(List<Node> roots) {
		// The rows are new objects on every call, so the identity map is cleared before it is
		// filled again.
		rowNodes.clear();
		List<DocumentWrapper> rows = new ArrayList<>();
		for (Node root : roots) {
			DocumentWrapper row = new DocumentWrapper(StatsService.toDocumentRoot(root.getDocument()));
			rowNodes.put(row, root);
			rows.add(row);
		}
		// Collects the union of top-level keys over all documents in first-seen order, so a field
		// found in any one document gets a column.
		Set<String> keys = new LinkedHashSet<>();
		documents.forEach(d -> keys.addAll(d.keySet()));
		Map<String, LabelProvider> fields = new LinkedHashMap<>();
		for (String key : orderColumns(keys)) {
			fields.put(key, new LabelProvider() {
				@Override
				public String getText(Object element) {
					Document d = rowNodes.get(element).getDocument();
					// A document without the column's key shows an empty cell. A key that is
					// present with a null value shows "null", because that is what valueText
					// returns for null.
					return d.containsKey(key) ? valueText(d.get(key)) : "";
				}

				@Override
				public Image getImage(Object element) {
					Document d = rowNodes.get(element).getDocument();
					return d.containsKey(key) ? typeIcon(d.get(key)) : null;
				}
			});
		}
		// Every column reports moves, so a drag that reorders columns is saved as the custom
		// order.
		for (TableColumn column : tableView.getController().show(rows, fields)) {
			column.addListener(SWT.Move, e -> rememberColumnOrder());
		}
		// Runs after the columns exist, because packing needs their content.
		sizeColumns();
	}

	/** The table's field columns in the order the table settings ask for. */
	private List<String> orderColumns(Set<String> keys) {
		List<String> ordered = new ArrayList<>(keys);
		// Natural order, the default case, keeps the first-seen order of the keys.
		switch (settings.getTableSettings().getEffectiveOrder()) {
		case Alphabetical -> ordered.sort(null);
		case Custom -> {
			List<String> custom = settings.getTableSettings().getColumnSettings().getCustomOrder();
			// Keys missing from the custom order all get the same rank after the listed ones, and
			// List.sort is stable, so they keep their first-seen order. For example, custom [b, a]
			// with keys [a, c, b] gives [b, a, c].
			ordered.sort(Comparator.comparingInt(k -> custom.contains(k) ? custom.indexOf(k) : custom.size()));
		}
		default -> {
		}
		}
		return ordered;
	}

	/** Keeps the order the user moved the table columns to as the custom order. */
	private void rememberColumnOrder() {
		// Overwrites the stored list in place with the column titles in their displayed order, so
		// the next fillTable reproduces that order.
		List<String> custom = settings.getTableSettings().getColumnSettings().getCustomOrder();
		custom.clear();
		for (int i : tableViewer.getTable().getColumnOrder()) {
			custom.add(tableViewer.getTable().getColumn(i).getText());
		}
	}

	private void sizeColumns() {
		// SIZE_NONE leaves the current widths as they are.
		if (columnSizing == SIZE_NONE) {
			return;
		}
		for (TableColumn c : tableViewer.getTable().getColumns()) {
			// Packs the column to its content first, then cuts it down to COMPACT_WIDTH in compact
			// mode.
			c.pack();
			if (columnSizing == SIZE_COMPACT && c.getWidth() > COMPACT_WIDTH) {
				c.setWidth(COMPACT_WIDTH);
			}
		}
	}

	private Image typeIcon(Object value) {
		// The icon path is built from the FieldType constant name in lower case, under types/.
		return typeIcons ? IconFactory.getImage("types/" + typeOf(value).name().toLowerCase() + ".png") : null;
	}

	/** Shows the documents again with these display settings (field order of the tree and the table). */
	public void setViewSettings(ViewContainer settings) {
		this.settings = settings;
		// Rebuilds every view from the current documents so the new field order applies.
		setDocuments(documents);
	}

	/** Writes the JSON view with this writer (see {@link JsonWriters} for the styles). */
	public void setJsonWriter(SchemaPrefetcher jsonWriter) {
		this.jsonWriter = jsonWriter;
		setDocuments(documents);
	}

	/** Sizes the table columns: {@link #SIZE_NONE}, {@link #SIZE_COMPACT} or {@link #SIZE_FULL}. */
	public void setColumnSizing(int columnSizing) {
		this.columnSizing = columnSizing;
		setDocuments(documents);
	}

	/** Shows an icon of the value's type before the values of the tree and the table. */
	public void setTypeIcons(boolean typeIcons) {
		this.typeIcons = typeIcons;
		// A refresh is enough here, because the label providers read typeIcons on every call.
		treeViewer.refresh();
		tableViewer.refresh();
	}

	public List<Document> getDocuments() {
		return documents;
	}

	public boolean isTreeView() {
		return getViewType() == ViewType.TREE;
	}

	public boolean isTableView() {
		return getViewType() == ViewType.TABLE;
	}

	public ViewType getViewType() {
		return viewType;
	}

	/** Shows the documents as a tree, a table or JSON text. */
	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
		stack.topControl = getControl(viewType);
		// layout(true) is needed for the StackLayout to show the new top control.
		layout(true);
	}

	private Control getControl(ViewType type) {
		return switch (type) {
		case TABLE -> tableView;
		case JSON -> jsonText;
		default -> treeViewer.getControl();
		};
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public StyledText getJsonText() {
		return jsonText;
	}

	/** Puts the menu on the tree, the table and the JSON text. */
	@Override
	public void setMenu(Menu menu) {
		treeViewer.getControl().setMenu(menu);
		tableViewer.getControl().setMenu(menu);
		jsonText.setMenu(menu);
	}

	/**
	 * The selected nodes of the tree or the table (while the table selects values: the fields of its
	 * focused column); none in the JSON view.
	 */
	public List<Node> getSelectedNodes() {
		List<Node> nodes = new ArrayList<>();
		// In the table, selected cells take precedence. Each selected value is a field listener,
		// matched to its row by document identity and then to the top-level child of the same
		// name.
		List<Object> values = viewType == ViewType.TABLE ? tableView.getController().getSelectedValues() : List.of();
		for (Object value : values) {
			DocumentEventListener field = (DocumentEventListener) value;
			rowNodes.forEach((row, root) -> {
				if (row.getDocument() == field.getParent()) {
					Arrays.stream(root.children()).filter(n -> n.getName().equals(field.getName())).forEach(nodes::add);
				}
			});
		}
		// Falls back to row or tree selection only when no cells are selected.
		if (!values.isEmpty()) {
			return nodes;
		}
		IStructuredSelection selection = switch (viewType) {
		case TABLE -> tableViewer.getStructuredSelection();
		case JSON -> null;
		default -> treeViewer.getStructuredSelection();
		};
		if (selection != null) {
			for (Object o : selection.toList()) {
				// Table rows are mapped back to their document node, so callers get Nodes from
				// every view.
				nodes.add(o instanceof DocumentWrapper row ? rowNodes.get(row) : (Node) o);
			}
		}
		return nodes;
	}

	/** Of a document shown as a table row, its field in the table's focused column (the cell clicked); else the node. */
	public Node focusedField(Node node) {
		// Only a document node in the table view is replaced. A focused column that the document
		// lacks leaves the node itself.
		String column = viewType == ViewType.TABLE && node != null && node.isDocument()
				? tableView.getController().getFocusedColumn().orElse(null) : null;
		return column == null ? node : Arrays.stream(node.children()).filter(n -> n.getName().equals(column)).findFirst().orElse(node);
	}

	/** The documents the selection lies in (in the JSON view: the one at the caret), each once. */
	public List<Document> getSelectedDocuments() {
		List<Document> result = new ArrayList<>();
		if (viewType == ViewType.JSON) {
			int caret = jsonText.getCaretOffset();
			// Scans the offsets from the last one down and takes the first that starts at or
			// before the caret. For example, offsets [0, 41, 90] with the caret at 50 pick the
			// second document. With no documents the list stays empty.
			for (int i = jsonOffsets.size() - 1; i >= 0; i--) {
				if (caret >= jsonOffsets.get(i)) {
					result.add(documents.get(i));
					break;
				}
			}
			return result;
		}
		for (Node n : getSelectedNodes()) {
			// Removes duplicates by identity and keeps the order in which documents first appear.
			if (result.stream().noneMatch(d -> d == n.getDocument())) {
				result.add(n.getDocument());
			}
		}
		return result;
	}

	/** Selects the document at this index of the page, in the tree and the table. */
	public void selectDocument(int index) {
		// The tree input holds the same node objects as the values of rowNodes, so an identity
		// comparison finds the matching table row.
		Object node = ((List<?>) treeViewer.getInput()).get(index);
		treeViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(node), true);
		rowNodes.forEach((row, root) -> {
			if (root == node) {
				tableViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(row), true);
			}
		});
	}

	/** Writes a document as the JSON view shows it: in shell syntax (ObjectId("..."), ISODate("...")). */
	public static String toJson(Document document) {
		// Uses a new default writer rather than this view's jsonWriter, so setJsonWriter has no
		// effect on it.
		return JsonWriters.createDefaultJsonWriter().toJson(document);
	}

	/** The text a value is shown with in the tree and the table. */
	public static String valueText(Object value) {
		if (value instanceof Map<?, ?> map) {
			// Containers show only their size, for example a three-item array shows as [ 3
			// elements ].
			return "{ " + map.size() + " fields }";
		}
		if (value instanceof List<?> list) {
			return "[ " + list.size() + " elements ]";
		}
		if (value instanceof ObjectId id) {
			return "ObjectId(\"" + id.toHexString() + "\")";
		}
		if (value instanceof Date date) {
			// Dates show as UTC ISO-8601 instants.
			return date.toInstant().toString();
		}
		if (value instanceof Binary || value instanceof Code) {
			return JsonWriters.createDefaultJsonWriter().toJson(value);
		}
		return String.valueOf(value);
	}

	/** The field type of a value as read from the server. */
	public static FieldType typeOf(Object value) {
		// The order of the checks matters: Integer and Long come before the general Number case,
		// and CodeWithScope, a subclass of Code, comes before plain Code. Any other Number, such
		// as a Double, gives NUMBER, and any unmatched non-number gives STRING.
		if (value == null) {
			return FieldType.NULL;
		}
		if (value instanceof Map) {
			return FieldType.DOCUMENT;
		}
		if (value instanceof List) {
			return FieldType.ARRAY;
		}
		if (value instanceof String) {
			return FieldType.STRING;
		}
		if (value instanceof Integer) {
			return FieldType.NUMBER_INT;
		}
		if (value instanceof Long) {
			return FieldType.NUMBER_LONG;
		}
		if (value instanceof Number) {
			return value instanceof Decimal128 ? FieldType.NUMBER_DECIMAL : FieldType.NUMBER;
		}
		if (value instanceof Boolean) {
			return FieldType.BOOLEAN;
		}
		if (value instanceof Date) {
			return FieldType.DATE;
		}
		if (value instanceof ObjectId) {
			return FieldType.OBJECT_ID;
		}
		if (value instanceof Binary) {
			return FieldType.BINARY;
		}
		if (value instanceof java.util.UUID) {
			return FieldType.UUID;
		}
		if (value instanceof Code) {
			return value instanceof CodeWithScope ? FieldType.CODE_WITH_SCOPE : FieldType.CODE;
		}
		return FieldType.STRING;
	}
}
