/*
 * Defines an exporter that is set to a format through withFormat and then turns a DocumentRoot
 * into an Output holding plain text.
 */
package app.utils;

import app.utils.export.ExportFormat;
import dbdoc.utils.document.DocumentRoot;

/**
 * Writes a document tree as text.
 */
public interface DocumentExporter {

	/** The text of a written document. */
	final class Output {
		public final String text;

		public Output(String text) {
			this.text = text;
		}
	}

	/** This exporter, writing in {@code format}. */
	DocumentExporter withFormat(ExportFormat format);

	Output export(DocumentRoot document);
}
