/*
 * Reads a CSV text into BSON documents and writes them to the destination collection. readRow
 * splits one logical row and handles quotes and line ends. readDocuments reads the header, then
 * returns an iterator that builds one document per row, reading the following row ahead so that
 * hasNext only checks for null. Per-column settings are lists indexed by column position;
 * positions past a list's end fall back to the defaults.
 */
package t3.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.ParseException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.task.ui.AppAction;
import app.utils.export.ExportDataType;

/**
 * Imports a CSV file into a collection. The first row names the fields (unless the file has no
 * header row, when they are named field1, field2...); each further row becomes one document.
 * Values may be trimmed of leading and/or trailing white space. Quoted values may hold the delimiter, quotes ("") and line breaks. Values that
 * read as whole or decimal numbers are stored as numbers, the others as strings. Per column, the
 * field may be named, its values read as a chosen type (a value that does not read as it stays
 * text), or the column left out.
 */
public class CsvImportTask extends ImportTask {

	private String sourceFile;

	private char delimiter = ',';

	private boolean headerRow = true;

	private boolean trimLeading;

	private boolean trimTrailing;

	/** Per column: the field name chosen; null or blank for the file's own. */
	private List<String> fieldNames = new ArrayList<>();

	/** Per column: the type its values are read as; null to detect numbers. */
	private List<ExportDataType> columnTypes = new ArrayList<>();

	/** The positions of the columns left out. */
	private List<Integer> skippedColumns = new ArrayList<>();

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

	public List<String> getFieldNames() {
		// A null list is replaced by an empty one that is kept, so callers can fill the returned
		// list in place.
		return fieldNames == null ? fieldNames = new ArrayList<>() : fieldNames;
	}

	public List<ExportDataType> getColumnTypes() {
		return columnTypes == null ? columnTypes = new ArrayList<>() : columnTypes;
	}

	public List<Integer> getSkippedColumns() {
		return skippedColumns == null ? skippedColumns = new ArrayList<>() : skippedColumns;
	}

	/**
	 * Positions past the end of a shorter list read as null, which means "use the default".
	 */
	private static <T> T at(List<T> list, int i) {
		return i < list.size() ? list.get(i) : null;
	}

	/** The header's names of the columns (field1, field2... without a header row); null for an empty text. */
	public List<String> readColumnNames(Reader reader) throws IOException {
		// Reads only the first row and consumes it from the reader.
		List<String> first = readRow(reader, delimiter);
		if (first == null) {
			return null;
		}
		List<String> names = new ArrayList<>();
		for (int i = 0; i < first.size(); i++) {
			// A byte order mark is removed and the name trimmed; blank names become positional, so
			// a header "id,,name" gives id, field2, name.
			String name = headerRow ? first.get(i).replace("\uFEFF", "").trim() : "";
			names.add(name.isEmpty() ? "field" + (i + 1) : name);
		}
		return names;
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
		// The byte order mark is dropped only from the start of the first value.
		if (first != null && !first.isEmpty() && first.get(0).startsWith("\uFEFF")) {
			first.set(0, first.get(0).substring(1));
		}
		// Without a header row the header is empty, and the first row is served as the first
		// document.
		List<String> header = headerRow ? first : new ArrayList<>();
		if (headerRow && header != null) {
			// Header names are always trimmed, while values are trimmed only as the trim settings
			// say.
			header.replaceAll(String::trim);
		}
		return new Iterator<Document>() {
			// The first data row is read when the iterator is created. An empty text gives null
			// here, so the iterator is empty.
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
					if (getSkippedColumns().contains(i)) {
						continue;
					}
					String chosen = at(getFieldNames(), i);
					// The chosen name wins, then the header name, then the position: with no
					// chosen name and an empty header entry, column 2 becomes "field3". A repeated
					// name overwrites the earlier column's value in the document.
					String name = chosen != null && !chosen.isBlank() ? chosen.trim()
							: i < header.size() && !header.get(i).isEmpty() ? header.get(i) : "field" + (i + 1);
					document.put(name, toValue(trim(row.get(i)), at(getColumnTypes(), i)));
				}
				try {
					// The next row is read after the document is built; Iterator cannot throw a
					// checked exception, so the IOException is wrapped.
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
		// A small state machine: the quoted flag tracks whether the reader is inside quotes, and
		// any records that a delimiter, a quote or a character was seen, so blank lines can be
		// told from rows.
		List<String> values = new ArrayList<>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		int c;
		while ((c = reader.read()) != -1) {
			if (quoted) {
				if (c == '"') {
					// mark and reset look one character ahead, which needs a reader that supports
					// mark, such as BufferedReader.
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
				// A quote can open in the middle of a value, and the text on both sides is kept:
				// ab"c,d" reads as the single value abc,d.
				quoted = true;
				any = true;
			} else if (c == delimiter) {
				values.add(value.toString());
				value.setLength(0);
				any = true;
			} else if (c == '\r' || c == '\n') {
				// A \r\n pair is taken as one line break.
				if (c == '\r') {
					reader.mark(1);
					if (reader.read() != '\n') {
						reader.reset();
					}
				}
				// A line break ends the row only once something was read, so blank lines are
				// skipped; a line holding only "" is a row with one empty value.
				if (any || value.length() > 0) {
					break;
				}
			} else {
				value.append((char) c);
				any = true;
			}
		}
		// Null only at the end of the text with nothing read since the last row.
		if (!any && value.length() == 0) {
			return null;
		}
		// The last value is always added, so "a,b" gives two values and "a," gives "a" and an
		// empty value.
		values.add(value.toString());
		return values;
	}

	/**
	 * Trims only the ends the settings ask for, using Character.isWhitespace.
	 */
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

	/** The value of the type; numbers detected without one; the text when it does not read as the type. */
	static Object toValue(String text, ExportDataType type) {
		if (type == null) {
			return toValue(text);
		}
		// Parsing uses the trimmed text, but STRING and every failed parse return the original
		// text.
		String s = text.trim();
		try {
			switch (type) {
				case STRING:
					return text;
				case INTEGER:
					return Integer.parseInt(s);
				case LONG:
					return Long.parseLong(s);
				case DOUBLE:
					return Double.parseDouble(s);
				case DECIMAL128:
					return Decimal128.parse(s);
				case BOOLEAN:
					return s.equalsIgnoreCase("true") ? Boolean.TRUE : s.equalsIgnoreCase("false") ? Boolean.FALSE : text;
				case OBJECTID:
					return new ObjectId(s);
				case DATE_ISO:
					// Ten characters or fewer are read as a date only, at UTC midnight; longer
					// text must be a full ISO instant.
					return s.length() <= 10 ? toDate(LocalDate.parse(s)) : Date.from(Instant.parse(s));
				case DATE_LOCALE:
					// Uses the default locale's short date format.
					return DateFormat.getDateInstance(DateFormat.SHORT).parse(s);
				default:
					// The day order comes from the hint's name after "DATE_": a hint named
					// DATE_DMY gives the order DMY.
					return toDate(s, type.hint.name().substring("DATE_".length()));
			}
		} catch (IllegalArgumentException | DateTimeException | ParseException e) {
			return text;
		}
	}

	/** A date whose day, month and year numbers stand in the order given ("DMY"...). */
	private static Date toDate(String s, String order) {
		// Splits on runs of non-digits, so any separators work; the text "7/8/9" with order DMY
		// gives day 7, month 8, year 9.
		String[] parts = s.split("\\D+");
		if (parts.length != 3) {
			throw new IllegalArgumentException(s);
		}
		int year = Integer.parseInt(parts[order.indexOf('Y')]);
		return toDate(LocalDate.of(year, Integer.parseInt(parts[order.indexOf('M')]), Integer.parseInt(parts[order.indexOf('D')])));
	}

	private static Date toDate(LocalDate date) {
		return Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant());
	}

	/** A number when the text reads as one, otherwise the text. */
	static Object toValue(String text) {
		String s = text.trim();
		// Up to 18 digits always fit a long. A value that fits an int is stored as an int, so
		// "123" gives an Integer and "3000000000" a Long.
		if (s.matches("[-+]?\\d{1,18}")) {
			long l = Long.parseLong(s);
			return l == (int) l ? (Object) (int) l : (Object) l;
		}
		// Also accepts "1.", ".5" and exponents: "1.5e3" gives 1500.0, and whole numbers of 19 or
		// more digits end up here as doubles.
		if (s.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) {
			return Double.parseDouble(s);
		}
		// The untrimmed text is returned, so surrounding spaces stay.
		return text;
	}
}
