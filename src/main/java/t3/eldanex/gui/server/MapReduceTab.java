/*
 * Builds a mapReduce command from the tab's text fields and runs it on the tab's database through
 * ServerTab's background runner. The constructor lays out the fields in a two-column grid and
 * fills the map and reduce boxes with the given functions, or with a counting example. The Run
 * button calls run, which checks the names, gets the document from command and sends it. The reply
 * is read on the UI thread: a results list is printed one entry per line, and any other reply
 * names the output collection in the status line.
 */
package t3.eldanex.gui.server;

import java.util.List;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Code;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;

/**
 * Map-reduce on a collection: the map, reduce and (optional) finalize functions and where the
 * output goes (inline, or a collection replaced, merged or reduced into), run with the mapReduce
 * command. Inline results are shown below; otherwise the output collection is named.
 */
public class MapReduceTab extends ServerTab {

	/**
	 * The chosen text is used as the key of the out document, so each entry must be a mapReduce
	 * output mode name; index 0, inline, is the default selection.
	 */
	static final String[] OUTPUT = { "inline", "replace", "merge", "reduce" };

	final Text collection;
	final Text map;
	final Text reduce;
	final Text finalizer;
	final Combo output;
	final Text outputCollection;
	final Text results;

	MapReduceTab(Composite parent, Connection2 connection, String database, String collectionName, Object mapFunction,
			Object reduceFunction) {
		super(parent, connection, database);
		body.setLayout(new GridLayout(2, false));
		collection = field("Collection:", SWT.BORDER, collectionName);
		map = field("Map:", SWT.BORDER | SWT.MULTI | SWT.V_SCROLL,
				mapFunction != null ? String.valueOf(mapFunction) : "function () {\n\temit(this._id, 1);\n}");
		reduce = field("Reduce:", SWT.BORDER | SWT.MULTI | SWT.V_SCROLL,
				reduceFunction != null ? String.valueOf(reduceFunction) : "function (key, values) {\n\treturn Array.sum(values);\n}");
		finalizer = field("Finalize:", SWT.BORDER | SWT.MULTI | SWT.V_SCROLL, "");
		new Label(body, SWT.NONE).setText("Output:");
		// The mode combo and the output collection name share one grid cell, so they sit side by
		// side in the right-hand column.
		Composite out = new Composite(body, SWT.NONE);
		out.setLayout(new GridLayout(2, false));
		output = new Combo(out, SWT.READ_ONLY);
		output.setItems(OUTPUT);
		output.select(0);
		outputCollection = new Text(out, SWT.BORDER);
		outputCollection.setLayoutData(new GridData(200, SWT.DEFAULT));
		results = new Text(body, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		// Spans both columns and takes the remaining height of the body.
		results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		addButton("Run", this::run);
	}

	/**
	 * Adds a label in the left column and a text in the right one; multi-line texts get a 70-pixel
	 * height hint, and single-line ones keep their natural height. A null value shows as empty
	 * text.
	 */
	private Text field(String label, int style, String value) {
		new Label(body, SWT.NONE).setText(label);
		Text text = new Text(body, style);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		if ((style & SWT.MULTI) != 0) {
			data.heightHint = 70;
		}
		text.setLayoutData(data);
		text.setText(value == null ? "" : value);
		return text;
	}

	/** Opens map-reduce on a database and (optionally) collection, with the given functions or examples. */
	public static MapReduceTab open(AppWindow window, Connection2 connection, String database, String collection, Object map,
			Object reduce) {
		// The one-element array lets the factory lambda hand the new tab back; it is still null
		// here if openTab has not run the factory before returning.
		MapReduceTab[] tab = new MapReduceTab[1];
		window.openTab((collection == null ? database : collection) + " - Map-Reduce",
				folder -> tab[0] = new MapReduceTab(folder, connection, database, collection, map, reduce));
		return tab[0];
	}

	/** The mapReduce command the fields describe. */
	Document command() {
		// The map, reduce and finalize texts go in untrimmed as BSON Code values; only the names
		// are trimmed.
		Document command = new Document("mapReduce", collection.getText().trim()).append("map", new Code(map.getText()))
				.append("reduce", new Code(reduce.getText()));
		if (!finalizer.getText().isBlank()) {
			command.append("finalize", new Code(finalizer.getText()));
		}
		String mode = output.getText();
		// Inline mode sends {inline: 1}; any other mode becomes {mode: name}, so merging into
		// totals gives {merge: "totals"}.
		command.append("out", "inline".equals(mode) ? new Document("inline", 1) : new Document(mode, outputCollection.getText().trim()));
		return command;
	}

	/** Runs the map-reduce and shows its results (inline) or where they went. */
	public void run() {
		// Checked before any server work: the source collection is always required, and the output
		// collection only when the mode is not inline.
		if (collection.getText().isBlank() || (!"inline".equals(output.getText()) && outputCollection.getText().isBlank())) {
			setStatus("Error: name the collection and the output collection");
			return;
		}
		Document command = command();
		runInBackground("Running map-reduce", () -> connection.runCommand(database, command), reply -> {
			// Only an inline run gives a results list; for any other reply the result box is
			// cleared and database.outputCollection is named.
			Object inline = reply.get("results");
			if (inline instanceof List<?> list) {
				StringBuilder text = new StringBuilder();
				for (Object result : list) {
					// Documents are written as JSON with the default writer settings; any other
					// value is printed through String.valueOf.
					text.append(result instanceof Document d ? d.toJson(JsonWriterSettings.builder().build()) : String.valueOf(result)).append('\n');
				}
				results.setText(text.toString());
				setStatus(list.size() + " result(s)");
			} else {
				results.setText("");
				setStatus("Output written to " + database + "." + outputCollection.getText().trim());
			}
		});
	}
}
