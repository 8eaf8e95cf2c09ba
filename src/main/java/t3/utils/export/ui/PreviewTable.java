/*
 * Renders a list of BSON documents as an SWT table, or a single message row in place of them.
 * setDocuments rebuilds the columns and rows from scratch through clear each time. showMessage and
 * setLoading share one layout: a single column with one row, so the Loading row can later be
 * recognised by its text. clear, setLoading and setDocuments do nothing once the inner table is
 * disposed.
 */
package t3.utils.export.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A table showing a few documents as they will be written (e.g. the output preview of an import):
 * one column per top-level field, in the order the fields first appear; embedded documents and
 * arrays are shown as JSON.
 */
public class PreviewTable extends Composite {

	/**
	 * Relaxed Extended JSON, the same mode ExportFileWriter uses, so embedded values look here as
	 * they do in a JSON export.
	 */
	private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private final Table table;

	public PreviewTable(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/** The table the documents are shown in. */
	public Table getTable() {
		return table;
	}

	/** Removes all rows and columns. */
	public void clear() {
		if (table.isDisposed()) {
			return;
		}
		// Rows go first and then every column is disposed, so the next fill starts again at column
		// index 0.
		table.removeAll();
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
	}

	/** While loading, the table shows only a "Loading..." row. */
	public void setLoading(boolean loading) {
		if (table.isDisposed()) {
			return;
		}
		if (loading) {
			showMessage("Loading...");
		} else if (table.getColumnCount() == 1 && table.getItemCount() == 1 && "Loading...".equals(table.getItem(0).getText(0))) {
			clear();
		}
	}

	/** Shows a message (e.g. an error) instead of documents. */
	public void showMessage(String message) {
		clear();
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText("");
		new TableItem(table, SWT.NONE).setText(0, message);
		column.pack();
	}

	/** Shows the documents, one per row. */
	public void setDocuments(List<Document> documents) {
		clear();
		if (table.isDisposed()) {
			return;
		}
		// An empty list shows a No documents row rather than a headerless empty table.
		if (documents.isEmpty()) {
			showMessage("No documents");
			return;
		}
		// LinkedHashSet keeps the order in which fields first appear across documents: {a,b} then
		// {b,c} gives the columns a, b, c.
		Set<String> keys = new LinkedHashSet<>();
		documents.forEach(document -> keys.addAll(document.keySet()));
		List<String> columns = new ArrayList<>(keys);
		for (String key : columns) {
			new TableColumn(table, SWT.LEFT).setText(key);
		}
		for (Document document : documents) {
			TableItem item = new TableItem(table, SWT.NONE);
			for (int i = 0; i < columns.size(); i++) {
				// Cell i of every row matches columns.get(i), because the columns were created in
				// that list's order.
				item.setText(i, format(document, columns.get(i)));
			}
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
			// Widths are capped at 300 pixels after packing, so one long JSON value does not push
			// the other columns out of view.
			if (column.getWidth() > 300) {
				column.setWidth(300);
			}
		}
	}

	private static String format(Document document, String key) {
		// A missing field gives an empty cell, while a field present with null shows null; in the
		// a, b, c example the second row's a cell is empty.
		if (!document.containsKey(key)) {
			return "";
		}
		Object value = document.get(key);
		if (value == null) {
			return "null";
		}
		if (value instanceof Document || value instanceof List) {
			// The value is wrapped in a one-field document because toJson needs a document, and
			// the wrapper is then stripped: the list [1, 2] prints as {"v": [1, 2]}, and the two
			// regexes leave [1, 2].
			return new Document("v", value).toJson(JSON).replaceFirst("^\\{\\s*\"v\"\\s*:\\s*", "").replaceFirst("\\s*\\}$", "");
		}
		return String.valueOf(value);
	}
}
