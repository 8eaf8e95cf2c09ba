/*
 * Renders a document tree as relaxed-mode JSON by converting it to a BSON document and serialising
 * it with the driver's writer settings. The format only decides indentation.
 */
package t3.utils.json;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.utils.DocumentExporter;
import app.utils.export.ExportFormat;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.mongo.ShellValueConverter;

/**
 * Writes a document tree as JSON.
 */
public class JsonExporter implements DocumentExporter {

	private JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();

	@Override
	public DocumentExporter withFormat(ExportFormat format) {
		// Only JSON_SIMPLE_MULTILINE indents, and every other format gives one-line output. The
		// settings are replaced on this instance, so later exports keep the last format.
		settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(format == ExportFormat.JSON_SIMPLE_MULTILINE).build();
		return this;
	}

	@Override
	public Output export(DocumentRoot document) {
		return new Output(ShellValueConverter.convert(document).toJson(settings));
	}
}
