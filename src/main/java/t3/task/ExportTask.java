/*
 * Stores an export's sources as plain maps so the task can be saved, and rebuilds ExportSource
 * objects from them whenever getSources is called. execute checks the target folder, each source's
 * feature flag and ExportSourceGuard in that order, then hands the sources to an ExportFileWriter
 * that resolves connection ids through the application window's connection manager. The writer's
 * document and file counts are copied into transient fields even when the export throws, so a
 * failed run still reports how far it got.
 */
package t3.task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task.Task;
import app.task.ui.AppAction;
import app.utils.FeatureFlags2;
import t3.utils.export.source.ConnectionExportSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportSourceGuard;
import t3.utils.export.source.ExportSourceType;
import t3.utils.export.wizard.model.ExportFileWriter;
import t3.utils.export.wizard.model.types.ExportType;

/**
 * An export task: the sources to export (kept in their saved form, see
 * {@link ExportSource#toMap()}), the format and the folder the files go to. Running it writes the
 * sources through {@link ExportFileWriter}, as an export started from the window does.
 */
public class ExportTask extends Task {

	/**
	 * Each entry is what ExportSource.toMap returned; its "type" key must hold an ExportSourceType
	 * constant name, because getSources looks the type up with valueOf, which throws
	 * IllegalArgumentException on an unknown name and NullPointerException when the key is
	 * missing.
	 */
	private List<Map> sources = new ArrayList<>();

	/**
	 * The format used when the one-argument constructor creates the task.
	 */
	private ExportType exportType = ExportType.JSON;

	private String targetFolder;

	/**
	 * Transient, so it is not serialized with the task; it is overwritten from the writer after
	 * every run.
	 */
	private transient long documentCount;

	private transient int fileCount;

	public ExportTask(String name) {
		super(name);
	}

	public ExportTask(String name, List<ExportSource> sources, ExportType exportType, String targetFolder) {
		super(name);
		setSources(sources);
		this.exportType = exportType;
		this.targetFolder = targetFolder;
	}

	@Override
	public AppAction getType() {
		return AppAction.EXPORT;
	}

	/** The sources, rebuilt from their saved form. */
	public List<ExportSource> getSources() {
		// A new list on every call, so adding or removing entries in it does not change the task;
		// setSources is the way to store changes.
		List<ExportSource> result = new ArrayList<>();
		for (Map map : sources) {
			result.add(ConnectionExportSource.deserialize(ExportSourceType.valueOf((String) map.get("type")), map));
		}
		return result;
	}

	public void setSources(List<ExportSource> sources) {
		// Replaces the stored list rather than adding to it; each source is kept only in its map
		// form.
		this.sources = new ArrayList<>();
		for (ExportSource source : sources) {
			this.sources.add(source.toMap());
		}
	}

	public ExportType getExportType() {
		return exportType;
	}

	public void setExportType(ExportType exportType) {
		this.exportType = exportType;
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public void setTargetFolder(String targetFolder) {
		this.targetFolder = targetFolder;
	}

	/** The number of documents the last run wrote (JSON and CSV). */
	public long getDocumentCount() {
		return documentCount;
	}

	/** The number of files the last run wrote (JSON and CSV). */
	public int getFileCount() {
		return fileCount;
	}

	/**
	 * Checks that each kind of source may be exported, then writes the sources into the target
	 * folder.
	 */
	@Override
	protected void execute() throws Exception {
		// Checked before anything else, so no source is rebuilt or checked without a destination;
		// a folder of only white space counts as missing.
		if (targetFolder == null || targetFolder.isBlank()) {
			throw new IOException("The export task has no target folder.");
		}
		List<ExportSource> toExport = getSources();
		// Every source is checked before any file is written, so one disabled source stops the
		// whole export; a source without a feature needs no flag.
		for (ExportSource source : toExport) {
			if (source.getAppFeature() != null && !FeatureFlags2.isEnabled(source.getAppFeature())) {
				throw new IllegalStateException("Exporting " + source.getSourceName() + " is not enabled in this edition.");
			}
		}
		if (!ExportSourceGuard.allowsExport(toExport)) {
			throw new IllegalStateException("Data from connections that sign in through OIDC cannot be exported.");
		}
		Logger.info("Export task {}: {} source(s) as {} to {}", getName(), toExport.size(), exportType, targetFolder);
		// Connection ids held by the sources are resolved only when the writer asks for them,
		// through the window's connection manager.
		ExportFileWriter writer = new ExportFileWriter(new File(targetFolder), exportType,
				id -> AppWindow.getInstance().getConnectionManager().getConnection(id, true));
		try {
			writer.export(toExport);
		} finally {
			// In a finally block so the counts are updated even when export throws part way
			// through.
			documentCount = writer.getDocumentCount();
			fileCount = writer.getFileCount();
		}
	}
}
