/*
 * A tab that reads the server's current operations in the background and shows one row per
 * operation, with the full document of the selected row in a read-only text below. The operations
 * list and the table rows are replaced together, so a row index is also an index into the list.
 * When a database is given, a namespace filter is sent with the read: an exact match for a
 * collection, or a prefix match for a whole database.
 */
package t3.eldanex.gui.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.QueryFilter;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.docsview.ConnectionHelper;
import app.utils.docsview.CopyHandler;
import app.utils.docsview.CurrentOpsFetchTask;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.serial.bson.printer.BsonPrinter;

/**
 * The operations in progress on a server ({@link CurrentOpsFetchTask}): one row per operation,
 * the selected one shown in full below. With a database (and collection) only the operations on
 * its namespaces are listed.
 */
public class CurrentOpsTab extends ServerTab {

	private final String collection;
	final Table table;
	final Text details;
	/**
	 * Kept in the same order as the table rows; showSelected relies on that to map a selection to
	 * its document.
	 */
	private List<DocumentRoot> operations = new ArrayList<>();

	CurrentOpsTab(Composite parent, Connection2 connection, String database, String collection) {
		super(parent, connection, database);
		this.collection = collection;
		SashForm sash = new SashForm(body, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table = createTable(sash, SWT.SINGLE, "Operation");
		details = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		table.addListener(SWT.Selection, e -> showSelected());
		addButton("Refresh", this::refresh);
		refresh();
	}

	/** Opens the current operations of a connection, narrowed to a database and collection when given. */
	public static CurrentOpsTab open(AppWindow window, Connection2 connection, String database, String collection) {
		// The one-element array lets the factory lambda hand the new tab back. The result is null
		// if openTab does not run the factory before it returns.
		CurrentOpsTab[] tab = new CurrentOpsTab[1];
		// Tab title scope, e.g. "shop.orders" with a collection, "shop" with only a database, else
		// the connection name.
		String scope = collection != null ? database + "." + collection : database != null ? database : connection.getName();
		window.openTab(scope + " - Current Operations", folder -> tab[0] = new CurrentOpsTab(folder, connection, database, collection));
		return tab[0];
	}

	/** The filter on the operations' namespace, or null for all operations. */
	QueryFilter filter() {
		if (database == null) {
			return null;
		}
		// For database "shop" alone, the filter becomes a regex anchored at the start. Quoting
		// keeps the dot literal, so "shop.orders" matches while "shopping.orders" and "shopX"
		// names do not.
		Object ns = collection != null ? database + "." + collection
				: Map.of("$regex", "^" + java.util.regex.Pattern.quote(database + "."));
		return new QueryFilter(Map.of("ns", ns));
	}

	@Override
	public void refresh() {
		runInBackground("Reading current operations", () -> {
			// The task reports some failures through this out-parameter instead of throwing, so it
			// is checked after run.
			String[] error = new String[1];
			QueryResult result = new QueryResult();
			CurrentOpsFetchTask task = new CurrentOpsFetchTask(new ConnectionHelper(), connection, filter(), true, database, error,
					result, new CopyHandler());
			task.run();
			// A failure recorded by the task, or a message left in error[0], is thrown here, so no
			// partial list is returned for a failed read.
			if (task.hasError()) {
				throw (RuntimeException) task.getError();
			}
			if (error[0] != null) {
				throw new IllegalStateException(error[0]);
			}
			return result.getDocuments().toList();
		}, list -> {
			// The list and the rows are replaced in the same step to keep their indices aligned.
			// The details are cleared because the earlier selection no longer points at the same
			// operation.
			operations = list;
			List<String[]> rows = new ArrayList<>();
			list.forEach(op -> rows.add(new String[] { op.getName() }));
			fill(table, rows);
			details.setText("");
			setStatus(list.size() + " operation(s)");
		});
	}

	private void showSelected() {
		int index = table.getSelectionIndex();
		// Index -1 means no row is selected, and the detail text is then emptied.
		details.setText(index < 0 ? "" : new BsonPrinter(true).format(operations.get(index)).text);
	}
}
