/*
 * A tab that edits the stored functions kept in a database's system.js collection, with each
 * document's _id as the name and its value as the code. The name list is read in the background,
 * and picking a name loads that document into the name and code fields. Save and Delete act on the
 * name typed in the editor, not on the list selection. After each write, the window is told and
 * the list is read again, and that refresh reselects whatever name the editor holds. One tab is
 * kept per connection and database, and open brings it forward instead of making another.
 */
package t3.eldanex.gui.server;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.Code;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.eldanex.gui.views.ItemView;
import t3.utils.swt.tabs.DocWriter;

/**
 * The stored functions of a database (its system.js collection): listed by name; the selected
 * one is edited and saved, new ones are added and functions deleted.
 */
public class FunctionsTab extends ServerTab implements ItemView {

	/**
	 * Starting text for a new function, placed in the editor by run.
	 */
	private static final String TEMPLATE = "function () {\n}";

	final org.eclipse.swt.widgets.List names;
	final Text name;
	final Text code;
	private final AppWindow window;

	FunctionsTab(Composite parent, AppWindow window, Connection2 connection, String database) {
		super(parent, connection, database);
		this.window = window;
		SashForm sash = new SashForm(body, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		names = new org.eclipse.swt.widgets.List(sash, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		Composite editor = new Composite(sash, SWT.NONE);
		editor.setLayout(new GridLayout(2, false));
		new Label(editor, SWT.NONE).setText("Name:");
		name = new Text(editor, SWT.BORDER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		code = new Text(editor, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		code.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		sash.setWeights(1, 3);
		// A selection event with nothing selected passes null, which load ignores.
		names.addListener(SWT.Selection, e -> load(names.getSelectionIndex() < 0 ? null : names.getItem(names.getSelectionIndex())));
		addButton("New", this::run);
		addButton("Save", this::save);
		addButton("Delete", this::delete);
		addButton("Refresh", this::refresh);
		refresh();
	}

	/** Shows the stored functions of a database: the tab already open for it, else a new one. */
	public static FunctionsTab open(AppWindow window, Connection2 connection, String database) {
		// The connection is compared by identity, so a different connection object to the same
		// server opens a second tab. The database must be non-null for equals to work.
		DocWriter open = window.findTabItem(item -> item.getControl() instanceof FunctionsTab tab && !tab.isDisposed()
				&& tab.connection == connection && tab.database.equals(database));
		if (open != null) {
			open.getParent().setSelection(open);
			return (FunctionsTab) open.getControl();
		}
		FunctionsTab[] tab = new FunctionsTab[1];
		window.openTab(database + " - Stored Functions", folder -> tab[0] = new FunctionsTab(folder, window, connection, database));
		return tab[0];
	}

	private MongoCollection<Document> functions() {
		return connection.getMongoDatabase(database).getCollection("system.js");
	}

	@Override
	public void refresh() {
		runInBackground("Reading stored functions", () -> {
			List<String> list = new ArrayList<>();
			// Only _id is fetched to keep the read small. String.valueOf also covers names stored
			// with non-string ids.
			functions().find().projection(new Document("_id", 1)).forEach(d -> list.add(String.valueOf(d.get("_id"))));
			// Sorted case-insensitively, so "Alpha" and "alpha" sort next to each other rather
			// than splitting by case.
			list.sort(String.CASE_INSENSITIVE_ORDER);
			return list;
		}, list -> {
			names.setItems(list.toArray(String[]::new));
			// The function held in the editor is reselected after a reload. This is how a saved
			// function stays highlighted, and why no row is selected after a delete clears the
			// name.
			int index = names.indexOf(name.getText());
			if (index >= 0) {
				names.select(index);
			}
			setStatus(list.size() + " function(s)");
		});
	}

	/** Loads a stored function into the editor. */
	void load(String functionName) {
		if (functionName == null) {
			return;
		}
		// first() yields null when no document has that _id, for example one deleted elsewhere
		// since the list was read.
		runInBackground("Reading " + functionName, () -> functions().find(new Document("_id", functionName)).first(), function -> {
			name.setText(functionName);
			Object value = function == null ? null : function.get("value");
			// Code values show their source text, other values their string form, and a missing
			// value or document an empty editor.
			code.setText(value instanceof Code c ? c.getCode() : value == null ? "" : String.valueOf(value));
		});
	}

	/** Tree menu "Add Stored Function": starts a new function in the editor. */
	@Override
	public void run() {
		// Deselecting ties the editor to no listed function until it is saved under a name.
		names.deselectAll();
		name.setText("");
		code.setText(TEMPLATE);
		name.setFocus();
	}

	/** Tree menu "Edit Function": opens the (first) named function in the editor. */
	@Override
	public void hideFunctions(List<String> functionNames) {
		// An empty list does nothing; with several names, only the first is opened.
		if (functionNames.isEmpty()) {
			return;
		}
		String first = functionNames.get(0);
		int index = names.indexOf(first);
		// A name not in the list is still loaded, leaving the list without a selection.
		if (index >= 0) {
			names.select(index);
		}
		load(first);
	}

	/** Saves the function in the editor under its name (adding or replacing it). */
	public void save() {
		String functionName = name.getText().trim();
		String source = code.getText();
		// Only the name is required; empty code is saved as an empty Code value.
		if (functionName.isEmpty()) {
			setStatus("Error: the function needs a name");
			return;
		}
		// The upsert replaces the document whose _id is the name, or inserts it if absent.
		// Renaming in the editor therefore saves a copy and leaves the old name in place.
		runInBackground("Saving " + functionName, () -> functions().replaceOne(new Document("_id", functionName),
				new Document("_id", functionName).append("value", new Code(source)), new ReplaceOptions().upsert(true)),
				result -> {
					// The window is told first, and the refresh then reselects the saved name,
					// since the editor still holds it.
					window.onFunctionSaved(connection, database, functionName);
					refresh();
				});
	}

	/** Deletes the function in the editor. */
	public void delete() {
		String functionName = name.getText().trim();
		// With an empty name, nothing is deleted and no status is shown.
		if (functionName.isEmpty()) {
			return;
		}
		runInBackground("Deleting " + functionName, () -> functions().deleteOne(new Document("_id", functionName)), result -> {
			// The editor is cleared before the refresh so that no row is reselected, and Save
			// cannot quietly re-create the deleted function.
			name.setText("");
			code.setText("");
			window.onFunctionsRemoved(connection, database, List.of(functionName));
			refresh();
		});
	}
}
