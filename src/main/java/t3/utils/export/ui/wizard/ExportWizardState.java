/*
 * Connects what a view offers (an ExportDialogState) with what the export wizard edits (an
 * ExportOptions). It lists the offered sources by title and starts the options on the query
 * result, or else on the whole collection. It also samples field names from the chosen source and
 * hands the finished options to an ExportFileWriter. Connections are looked up by saved id through
 * a new ConnectionManager on each lookup.
 */
package t3.utils.export.ui.wizard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.eldanex.gui.ConnectionManager;
import app.utils.connman.Connection2;
import t3.utils.connman.session.DatabaseConnection;
import t3.utils.export.source.ExportSession;
import t3.utils.export.source.ExportSource;
import t3.utils.export.ui.wizard.model.ExportDialogState;
import t3.utils.export.ui.wizard.options.ExportOptions;
import t3.utils.export.wizard.model.ExportFileWriter;
import t3.utils.transfer.data.source.DataSource;

/**
 * The export wizard of a view: the sources the view offers and the options the user chooses in
 * the wizard (source, fields, format and its options, target file). The exporter writes them.
 */
public class ExportWizardState {

	/** How many documents are read to list the fields of a source. */
	static final int FIELD_SAMPLE = 100;

	private final ExportDialogState state;
	private final ExportOptions settings = new ExportOptions();

	public ExportWizardState(ExportDialogState state) {
		this.state = state;
		// The query source wins over the collection source when both exist; with neither, the
		// source stays null.
		settings.setSource(state.querySource != null ? state.querySource : state.collectionSource);
	}

	/** The sources the user can pick, by title, in the order offered. */
	public Map<String, ExportSource> getOfferedSources() {
		Map<String, ExportSource> offered = new LinkedHashMap<>();
		offer(offered, "Whole collection", state.collectionSource, true);
		offer(offered, "Query result", state.querySource, true);
		// The enabled checks run on each call, so the selection and cursor entries appear only
		// while the view currently allows them.
		offer(offered, "Selected documents", state.selectionSource, state.selectionExportEnabled.getAsBoolean());
		offer(offered, "Current cursor", state.cursorSource, state.cursorExportEnabled.getAsBoolean());
		return offered;
	}

	private static void offer(Map<String, ExportSource> offered, String title, ExportSource source, boolean enabled) {
		if (source != null && enabled) {
			offered.put(title, source);
		}
	}

	/** The options chosen; the wizard fills them in. */
	public ExportOptions getSettings() {
		return settings;
	}

	/** Writes the chosen source as the options say. */
	public ExportFileWriter getExporter() {
		// The options' target file must be set before this is called, because the writer takes its
		// folder from that file.
		return new ExportFileWriter(settings, this::connection);
	}

	private Connection2 connection(java.util.UUID id) {
		return new ConnectionManager().getConnection(id, true);
	}

	/**
	 * The top-level fields of the first {@value #FIELD_SAMPLE} documents of the chosen source's
	 * preview, which leaves a live cursor to the export.
	 */
	public List<String> loadFields() throws Exception {
		ExportSource source = settings.getSource();
		Set<String> fields = new LinkedHashSet<>();
		ExportSession session = new ExportSession(DatabaseConnection.shared(connection(source.getConnectionId())),
				ExportFileWriter.SEPARATOR, null, settings);
		// Each preview DataSource is read for at most FIELD_SAMPLE documents, so two previews can
		// contribute up to 200; try-with-resources closes each one even when reading fails.
		for (DataSource preview : (List<DataSource>) source.listPreview(session)) {
			try (DataSource data = preview) {
				for (int i = 0; i < FIELD_SAMPLE && data.hasNext(); i++) {
					// The LinkedHashSet keeps first-seen order and drops names repeated across
					// documents.
					fields.addAll(data.next().keySet());
				}
			}
		}
		return new ArrayList<>(fields);
	}
}
