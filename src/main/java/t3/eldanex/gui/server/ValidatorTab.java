/*
 * Reads a collection's validator, validationLevel and validationAction from its listCollections
 * options and writes them back with collMod. refresh fetches the options on a background thread
 * and fills the JSON box and the two combos on the UI thread. save reads the widgets on the UI
 * thread first, then sends all three values in one collMod, so an empty box sets the validator to
 * {}.
 */
package t3.eldanex.gui.server;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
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
 * The validation settings of a collection: the validator (a query document, as JSON), the
 * validation level and the validation action, read from listCollections and saved with collMod.
 */
public class ValidatorTab extends ServerTab {

	/**
	 * These values are sent to the server as shown, so they must be the server's own level and
	 * action names.
	 */
	static final String[] LEVELS = { "off", "strict", "moderate" };
	static final String[] ACTIONS = { "error", "warn" };

	private final String collection;
	final Text validator;
	final Combo level;
	final Combo action;

	ValidatorTab(Composite parent, Connection2 connection, String database, String collection) {
		super(parent, connection, database);
		this.collection = collection;
		// Four columns: the validator box spans all of them, then the two label and combo pairs
		// share one row.
		body.setLayout(new GridLayout(4, false));
		validator = new Text(body, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		validator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		new Label(body, SWT.NONE).setText("Validation level:");
		level = combo(LEVELS);
		new Label(body, SWT.NONE).setText("Validation action:");
		action = combo(ACTIONS);
		addButton("Save", this::save);
		addButton("Refresh", this::refresh);
		refresh();
	}

	private Combo combo(String[] items) {
		Combo combo = new Combo(body, SWT.READ_ONLY);
		combo.setItems(items);
		combo.select(0);
		return combo;
	}

	/** Opens the validator of a collection for editing. */
	public static ValidatorTab open(AppWindow window, Connection2 connection, String database, String collection) {
		ValidatorTab[] tab = new ValidatorTab[1];
		window.openTab(collection + " - Validator", folder -> tab[0] = new ValidatorTab(folder, connection, database, collection));
		return tab[0];
	}

	@Override
	public void refresh() {
		runInBackground("Reading the validator", () -> {
			// Filtering by name gives at most this collection's entry; null means there is no such
			// collection, which becomes an error in the status line.
			Document info = connection.getMongoDatabase(database).listCollections().filter(new Document("name", collection)).first();
			if (info == null) {
				throw new IllegalStateException("The collection " + database + "." + collection + " does not exist");
			}
			// Missing options become an empty document, so the UI callback always gets one.
			return info.get("options", new Document());
		}, options -> {
			// With no validator the box shows an empty document, indented.
			Document current = options.get("validator", new Document());
			validator.setText(current.toJson(JsonWriterSettings.builder().indent(true).build()));
			// Settings the options lack show as strict and error.
			select(level, options.getString("validationLevel"), "strict");
			select(action, options.getString("validationAction"), "error");
		});
	}

	private static void select(Combo combo, String value, String fallback) {
		// Uses the fallback when value is null or not among the items; for the levels, moderate
		// selects index 2 and an unknown text selects strict.
		int index = combo.indexOf(value == null ? fallback : value);
		combo.select(index < 0 ? combo.indexOf(fallback) : index);
	}

	/** Saves the validator, level and action shown with collMod. */
	public void save() {
		// Combo texts are read here on the UI thread, since the background supplier must not touch
		// widgets.
		String json = validator.getText().isBlank() ? "{}" : validator.getText();
		String chosenLevel = level.getText();
		String chosenAction = action.getText();
		// Document.parse runs in the background, so invalid JSON surfaces as an error in the
		// status line and nothing is sent.
		runInBackground("Saving the validator", () -> connection.runCommand(database, new Document("collMod", collection)
				.append("validator", Document.parse(json)).append("validationLevel", chosenLevel).append("validationAction", chosenAction)),
				reply -> setStatus("Validator saved"));
	}
}
