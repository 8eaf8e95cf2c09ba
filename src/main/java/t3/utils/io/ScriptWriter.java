/*
 * Turns a document tree into export text, choosing the shell-style writer for the default format
 * and the BSON JSON exporter for any other format set through the fluent setter.
 */
package t3.utils.io;

import app.utils.DocumentExporter;
import app.utils.export.ExportFormat;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.json.JsonExporter;
import t3.utils.json.JsonWriter;

/**
 * Writes a document tree as text in a chosen form (by default shell JSON).
 */
public class ScriptWriter {

	private ExportFormat format = ExportFormat.JSON_MONGO_SHELL;

	/** This writer, writing in {@code format}. */
	public ScriptWriter format(ExportFormat format) {
		this.format = format;
		return this;
	}

	public DocumentExporter.Output write(DocumentRoot document) {
		// A new writer or exporter is built on every call, so the chosen format is the only state
		// kept between calls.
		if (format == ExportFormat.JSON_MONGO_SHELL) {
			return new DocumentExporter.Output(new JsonWriter().write(document).text);
		}
		return new JsonExporter().withFormat(format).export(document);
	}
}
