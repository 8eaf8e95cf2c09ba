package t3.utils.export.wizard.model;

import java.util.ArrayList;
import java.util.List;

import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.model.types.ExportType;

/**
 * What the export wizard works on: the sources to export and the format the user picks (JSON until
 * one is picked).
 */
public class ExportDataSource {

	private final List<ExportSource> sources = new ArrayList<>();

	private ExportType exportType = ExportType.JSON;

	public ExportDataSource(List sources) {
		if (sources != null) {
			this.sources.addAll(sources);
		}
	}

	/** The sources, in the order they were picked; the list can be changed. */
	public List getSources() {
		return sources;
	}

	public void setSources(List newSources) {
		sources.clear();
		if (newSources != null) {
			sources.addAll(newSources);
		}
	}

	public ExportType getExportType() {
		return exportType;
	}

	public void setExportType(ExportType exportType) {
		this.exportType = exportType == null ? ExportType.JSON : exportType;
	}
}
