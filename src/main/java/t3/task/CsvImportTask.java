package t3.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.bson.Document;

import app.task.ui.AppAction;

/**
 * Imports a CSV file into a collection. The first row names the fields (unless the file has no
 * header row, when they are named field1, field2...); each further row becomes one document.
 * Values may be trimmed of leading and/or trailing white space. Quoted values may hold the delimiter, quotes ("") and line breaks. Values that
 * read as whole or decimal numbers are stored as numbers, the others as strings.
 */
public class CsvImportTask extends ImportTask {

	private String sourceFile;

	private char delimiter = ',';

	private boolean headerRow = true;

	private boolean trimLeading;

	private boolean trimTrailing;

	public CsvImportTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.CSV_IMPORT;
	}

	/** Same as {@link #getDestination()}. */
	public ImportDestination getCsvDestination() {
		return getDestination();
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	public char getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}

	public boolean isHeaderRow() {
		return headerRow;
	}

	public void setHeaderRow(boolean headerRow) {
		this.headerRow = headerRow;
	}

	public boolean isTrimLeading() {
		return trimLeading;
	}

	public void setTrimLeading(boolean trimLeading) {
		this.trimLeading = trimLeading;
	}

	public boolean isTrimTrailing() {
		return trimTrailing;
	}

	public void setTrimTrailing(boolean trimTrailing) {
		this.trimTrailing = trimTrailing;
	}

	@Override
	protected void execute() throws Exception {
		if (isBlank(sourceFile)) {
			throw new IllegalStateException("No CSV file selected");
		}
		var target = openTargetCollection();
		try (BufferedReader reader = Files.newBufferedReader(Path.of(sourceFile), StandardCharsets.UTF_8)) {
			writeDocuments(target, readDocuments(reader));
		}
	}

	/**
	 * The documents of a CSV text, read with the task's settings.
	 */
	public Iterator<Document> readDocuments(Reader reader) throws IOException {
		List<String> first = readRow(reader, delimiter);
		if (first != null && !first.isEmpty() && first.get(0).startsWith("\uFEFF")) {
			first.set(0, first.get(0).substring(1));
		}
		List<String> header = headerRow ? first : new ArrayList<>();
		if (headerRow && header != null) {
			header.replaceAll(String::trim);
		}
		return new Iterator<Document>() {
			private List<String> row = !headerRow ? first : header == null ? null : readRow(reader, delimiter);

			@Override
			public boolean hasNext() {
				return row != null;
			}

			@Override
			public Document next() {
				if (row == null) {
					throw new NoSuchElementException();
				}
				Document document = new Document();
				for (int i = 0; i < row.size(); i++) {
					String name = i < header.size() && !header.get(i).isEmpty() ? header.get(i) : "field" + (i + 1);
					document.put(name, toValue(trim(row.get(i))));
				}
				try {
					row = readRow(reader, delimiter);
				} catch (IOException e) {
					throw new java.io.UncheckedIOException(e);
				}
				return document;
			}
		};
	}

	/**
	 * Reads one row; null at the end of the text. Blank lines are skipped.
	 */
	static List<String> readRow(Reader reader, char delimiter) throws IOException {
		List<String> values = new ArrayList<>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		int c;
		while ((c = reader.read()) != -1) {
			if (quoted) {
				if (c == '"') {
					reader.mark(1);
					int d = reader.read();
					if (d == '"') {
						value.append('"');
					} else {
						quoted = false;
						if (d != -1) {
							reader.reset();
						}
					}
				} else {
					value.append((char) c);
				}
			} else if (c == '"') {
				quoted = true;
				any = true;
			} else if (c == delimiter) {
				values.add(value.toString());
				value.setLength(0);
				any = true;
			} else if (c == '\r' || c == '\n') {
				if (c == '\r') {
					reader.mark(1);
					if (reader.read() != '\n') {
						reader.reset();
					}
				}
				if (any || value.length() > 0) {
					break;
				}
			} else {
				value.append((char) c);
				any = true;
			}
		}
		if (!any && value.length() == 0) {
			return null;
		}
		values.add(value.toString());
		return values;
	}

	private String trim(String value) {
		int start = 0;
		int end = value.length();
		while (trimLeading && start < end && Character.isWhitespace(value.charAt(start))) {
			start++;
		}
		while (trimTrailing && end > start && Character.isWhitespace(value.charAt(end - 1))) {
			end--;
		}
		return value.substring(start, end);
	}

	/** A number when the text reads as one, otherwise the text. */
	static Object toValue(String text) {
		String s = text.trim();
		if (s.matches("[-+]?\\d{1,18}")) {
			long l = Long.parseLong(s);
			return l == (int) l ? (Object) (int) l : (Object) l;
		}
		if (s.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) {
			return Double.parseDouble(s);
		}
		return text;
	}
}
