/*
 * Holds the export wizard's choices as plain mutable properties. The defaults are JSON format, a
 * comma delimiter, a header row and all fields, with no source or target file until they are set.
 */
package t3.utils.export.ui.wizard.options;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.model.types.ExportType;

/**
 * Options chosen in the export wizard, handed to the view that performs the export: the source,
 * the format and its options, the fields (none chosen: every field) and the target file.
 */
public class ExportOptions {

	private ExportSource source;
	private ExportType exportType = ExportType.JSON;
	/**
	 * getFields returns this list itself and there is no setter, so callers add and remove fields
	 * in place; an empty list means every field.
	 */
	private final List<String> fields = new ArrayList<>();
	private String delimiter = ",";
	private boolean header = true;
	/**
	 * Null until chosen; an ExportFileWriter built from these options needs it to find its folder.
	 */
	private File targetFile;

	public ExportSource getSource() {
		return source;
	}

	public void setSource(ExportSource source) {
		this.source = source;
	}

	public ExportType getExportType() {
		return exportType;
	}

	public void setExportType(ExportType exportType) {
		this.exportType = exportType;
	}

	/** The top-level fields written, in order; empty for all fields. */
	public List<String> getFields() {
		return fields;
	}

	/** The CSV field delimiter. */
	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/** True when a CSV file starts with a row of the field names. */
	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public File getTargetFile() {
		return targetFile;
	}

	public void setTargetFile(File targetFile) {
		this.targetFile = targetFile;
	}
}
