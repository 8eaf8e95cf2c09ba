/*
 * Shows and sets a database's profiling level and lists its recent system.profile entries in a
 * table. refresh reads the current level with profile -1 and up to 500 newest entries on a
 * background thread, then selects the level and fills the table on the UI thread. setLevel sends
 * the chosen level and calls refresh once the reply comes, so the level shown always comes from
 * the server.
 */
package t3.eldanex.gui.server;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;

/**
 * The query profiler of a database: its profiling level (set with the profile command) and the
 * operations the server recorded in system.profile, newest first.
 */
public class ProfilerTab extends ServerTab {

	/**
	 * Each index equals its profile level number, so the combo's selection index goes straight
	 * into the profile command, and the server's was value selects back into the combo.
	 */
	static final String[] LEVELS = { "Off", "Slow operations", "All operations" };
	private static final int LIMIT = 500;

	final Combo level;
	final Table table;

	ProfilerTab(Composite parent, Connection2 connection, String database) {
		super(parent, connection, database);
		new Label(toolbar, SWT.NONE).setText("Profiling level:");
		level = new Combo(toolbar, SWT.READ_ONLY);
		level.setItems(LEVELS);
		// With nothing selected the index is -1, which setLevel ignores.
		addButton("Set Level", () -> setLevel(level.getSelectionIndex()));
		addButton("Refresh", this::refresh);
		table = createTable(body, 0, "Time", "Operation", "Namespace", "Millis", "Command");
		refresh();
	}

	/** Opens the profiler of a database. */
	public static ProfilerTab open(AppWindow window, Connection2 connection, String database) {
		ProfilerTab[] tab = new ProfilerTab[1];
		window.openTab(database + " - Query Profiler", folder -> tab[0] = new ProfilerTab(folder, connection, database));
		return tab[0];
	}

	@Override
	public void refresh() {
		runInBackground("Reading the profiler", () -> {
			// A level of -1 only reads the current settings; the reply's was field holds the
			// level.
			Document reply = connection.runCommand(database, new Document("profile", -1));
			List<String[]> rows = new ArrayList<>();
			for (Document entry : connection.getMongoDatabase(database).getCollection("system.profile").find()
					.sort(new Document("ts", -1)).limit(LIMIT)) {
				Object command = entry.get("command");
				// Each field goes through String.valueOf, so a missing one shows as null; a
				// command document is shown as JSON.
				rows.add(new String[] { String.valueOf(entry.get("ts")), String.valueOf(entry.get("op")), String.valueOf(entry.get("ns")),
						String.valueOf(entry.get("millis")), command instanceof Document d ? d.toJson() : String.valueOf(command) });
			}
			// Both results travel in one array because runInBackground hands a single value to the
			// UI callback: element 0 is the level, element 1 the rows.
			return new Object[] { ((Number) reply.get("was")).intValue(), rows };
		}, result -> {
			level.select((Integer) result[0]);
			@SuppressWarnings("unchecked")
			List<String[]> rows = (List<String[]>) result[1];
			fill(table, rows);
			setStatus(rows.size() + " profiled operation(s)");
		});
	}

	/** Sets the database's profiling level (0 off, 1 slow operations, 2 all), then reads the profiler again. */
	public void setLevel(int newLevel) {
		// -1 means no level is chosen in the combo.
		if (newLevel < 0) {
			return;
		}
		runInBackground("Setting the profiling level", () -> connection.runCommand(database, new Document("profile", newLevel)),
				reply -> refresh());
	}
}
