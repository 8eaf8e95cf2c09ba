/*
 * Describes one choice in an open or save dialog and provides shared instances for the kinds of
 * file the program opens. Each instance holds a fixed name and an unmodifiable list of patterns,
 * and renders them in the two forms a dialog needs: a label and a semicolon-separated pattern
 * string.
 */
package app.utils;

import java.util.List;

/**
 * A file type choice for open and save dialogs: a name shown to the user and the file name
 * patterns it matches (in the form SWT's file dialog takes, e.g. {@code *.json}).
 */
public final class FileFilters {

	/** Every file. */
	public static final FileFilters ALL_FILES = new FileFilters("All Files", Platform2.isWindows() ? "*.*" : "*");

	/** Same as {@link #ALL_FILES}. */
	public static final FileFilters ANY_FILE = ALL_FILES;

	/** Files holding connection strings (one URI a line). */
	public static final FileFilters CONNECTION_FILES = new FileFilters("Connection Files", "*.uri", "*.txt");

	/** Plain text files. */
	public static final FileFilters TEXT_FILES = new FileFilters("Text Files", "*.txt");

	/** JavaScript files. */
	public static final FileFilters JS_FILES = new FileFilters("JavaScript Files", "*.js");

	/** Data model files exported as JSON by a data modelling tool. */
	public static final FileFilters HACKOLADE_JSON = new FileFilters("Data Model JSON Files", "*.json");

	/** Saved SQL migration mappings. */
	public static final FileFilters MIGRATION_MAPPINGS = new FileFilters("Migration Mappings", "*.mapping");

	private final String name;
	private final List<String> extensions;

	public FileFilters(String name, String... extensions) {
		this.name = name;
		// List.of makes the patterns unmodifiable and rejects a null pattern with a
		// NullPointerException; with no patterns at all, the label becomes "Name ()".
		this.extensions = List.of(extensions);
	}

	/** Name with its patterns, as the dialog shows it: "Text Files (*.txt)". */
	public String getName() {
		// For CONNECTION_FILES this gives "Connection Files (*.uri, *.txt)", and for ALL_FILES the
		// pattern is "*.*" on Windows and "*" elsewhere, fixed when the class loads.
		return name + " (" + String.join(", ", extensions) + ")";
	}

	/** The patterns joined as one SWT filter extension: "*.uri;*.txt". */
	public String getExtensions() {
		return String.join(";", extensions);
	}
}
