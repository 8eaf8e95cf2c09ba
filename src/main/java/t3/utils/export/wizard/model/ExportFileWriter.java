/*
 * Exports sources into files, either by streaming documents itself or by running mongodump. export
 * finds each source's open connection and then, depending on the type, either write or dump
 * handles the source. write streams every entry of the source into a JSON-lines or CSV file. dump
 * writes a temporary config file, and runDump launches the tool and reads its report. The
 * documents and files counters grow during a run and feed the message of exportInBackground, which
 * runs the same export on a named thread under a progress task; the ExportOptions decide the
 * target file, chosen fields, delimiter and header.
 */
package t3.utils.export.wizard.model;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.connman.session.DatabaseConnection;
import t3.utils.export.source.ExportSession;
import t3.utils.export.source.ExportSource;
import t3.utils.export.sources.BucketNode;
import t3.utils.export.ui.wizard.options.ExportOptions;
import t3.utils.export.wizard.model.types.ExportType;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.transfer.data.source.DataSource;

/**
 * Writes export sources into a folder. JSON and CSV: each entry of a source becomes one file at
 * the source's export path ("connection/database/collection.json"; entries of a database or
 * server below the source's folder). JSON files hold one relaxed Extended JSON document per line;
 * CSV files a header of the top-level fields of the first {@value #CSV_HEADER_SAMPLE} documents
 * and one row per document (embedded documents, arrays and binary values as JSON, dates as ISO 8601 in UTC; fields first seen later are
 * left out). MONGODUMP runs the {@code mongodump} tool (from the folder {@code mongoclient.tools}
 * names, else from the PATH, as the restore runs mongorestore) for each source's
 * server, database or collection; a folder source (views, GridFS buckets...) dumps its whole
 * database. With the wizard's options, a source goes into the one target file, CSV with the chosen
 * delimiter and header row, and only the chosen fields are written.
 */
public class ExportFileWriter {

	/** Replaces characters not allowed in file names. */
	public static final String SEPARATOR = "_";

	/**
	 * When no fields are chosen, only the first 1000 documents are read ahead to build the CSV
	 * header.
	 */
	static final int CSV_HEADER_SAMPLE = 1000;

	private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private final File folder;
	private final ExportType type;
	private final Function<UUID, Connection2> connections;
	private final ExportOptions options;
	/**
	 * The counters are never reset, so a writer reused for a second export adds to the first run's
	 * totals.
	 */
	private long documents;
	private int files;

	/**
	 * @param connections gives the open connection for a saved connection's id (null when it
	 *            cannot be opened)
	 */
	public ExportFileWriter(File folder, ExportType type, Function<UUID, Connection2> connections) {
		this.folder = folder;
		this.type = type;
		this.connections = connections;
		// Fresh options mean no target file, so each entry gets its own file under folder, with
		// all fields, a comma delimiter and a header row.
		this.options = new ExportOptions();
	}

	/** A writer for the options chosen in the export wizard: its source into its target file. */
	public ExportFileWriter(ExportOptions options, Function<UUID, Connection2> connections) {
		// The target file must be set; its parent folder becomes the folder that mongodump writes
		// into and that the task describes.
		this.folder = options.getTargetFile().getAbsoluteFile().getParentFile();
		this.type = options.getExportType();
		this.connections = connections;
		this.options = options;
	}

	/** Exports the options' source into their target file. */
	public void export() throws Exception {
		export(List.of(options.getSource()));
	}

	/** The number of documents written so far (JSON and CSV; BSON as the dump reports them). */
	public long getDocumentCount() {
		return documents;
	}

	/** The number of files written so far (JSON and CSV; BSON as the dump reports them). */
	public int getFileCount() {
		return files;
	}

	/**
	 * Exports in the background as an operation of {@code operations}, which the Operations pane
	 * lists; {@code done} gets the failure, or null, when it has ended.
	 */
	public ProgressTask exportInBackground(TaskManager operations, List<ExportSource> sources, Consumer<Throwable> done) {
		// The task is titled with the export type, and both its description and its output file
		// are the folder.
		ProgressTask task = operations.newBuilder().title("Export (" + type.getTitle() + ")").description(folder.getPath()).outputFile(folder.toPath()).build();
		new NamedThread(() -> {
			Throwable failure = null;
			task.start();
			try {
				export(sources);
				task.complete("Exported " + documents + " document(s) into " + files + " file(s)");
			} catch (Throwable e) {
				task.fail(e.getMessage(), e);
				failure = e;
			}
			// done is called on the export thread, after the task has been completed or failed.
			done.accept(failure);
		}, "Export").start();
		return task;
	}

	/** Exports every source; stops at the first failure. */
	public void export(List<ExportSource> sources) throws Exception {
		for (ExportSource source : sources) {
			Connection2 connection = connections.apply(source.getConnectionId());
			// A source whose connection cannot be opened stops the run; sources already exported
			// stay on disk.
			if (connection == null) {
				throw new IOException("The connection of " + source.getQualifiedLabel() + " is not open");
			}
			if (type == ExportType.MONGODUMP) {
				dump(source, connection);
			} else {
				write(source, connection);
			}
		}
	}

	private void write(ExportSource source, Connection2 connection) throws Exception {
		ExportSession session = new ExportSession(DatabaseConnection.shared(connection), SEPARATOR, null, options);
		Path base = folder.toPath().resolve(source.resolveExportPath(SEPARATOR));
		for (Pair<String, DataSource> entry : (List<Pair<String, DataSource>>) source.listEntries(session)) {
			// With a target file, every entry is written there. Otherwise, for an export path
			// a/b/c, an entry with an empty name goes to a/b/c.<extension> beside that folder, and
			// an entry named e goes to a/b/c/e.<extension> inside it.
			Path file = options.getTargetFile() != null ? options.getTargetFile().toPath() : entry.getFirst().isEmpty() ? base.resolveSibling(base.getFileName() + "." + type.getFileExtension())
					: base.resolve(entry.getFirst() + "." + type.getFileExtension());
			// Parent folders are created first, because newBufferedWriter does not create them.
			Files.createDirectories(file.getParent());
			// Both the data source and the writer are closed when the entry is done, even if
			// writing fails midway.
			try (DataSource data = entry.getSecond();
					Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
				if (type == ExportType.CSV) {
					writeCsv(data, out);
				} else {
					while (data.hasNext()) {
						// One relaxed Extended JSON document per line, reduced to the chosen
						// fields.
						out.write(select(data.next()).toJson(JSON));
						out.write('\n');
						documents++;
					}
				}
			}
			// files counts only entries that were written to the end.
			files++;
			Logger.info("Exported {} to {}", entry.getSecond().getName(), file);
		}
	}

	private void writeCsv(DataSource data, Writer out) throws IOException {
		List<Document> head = new ArrayList<>();
		// Chosen fields fix the header in their own order; without them, the header is the union
		// of the buffered documents' fields in first-seen order.
		Set<String> columns = new LinkedHashSet<>(options.getFields());
		// The first documents are buffered so that they can still be written after the header,
		// which has to come first in the file.
		while (head.size() < CSV_HEADER_SAMPLE && data.hasNext()) {
			Document document = data.next();
			head.add(document);
			if (options.getFields().isEmpty()) {
				columns.addAll(document.keySet());
			}
		}
		List<String> header = new ArrayList<>(columns);
		if (options.isHeader()) {
			// The header goes through writeRow too, so a field name holding the delimiter or a
			// quote is quoted like a value.
			writeRow(out, new ArrayList<>(header));
		}
		for (Document document : head) {
			writeDocument(out, header, document);
		}
		// Later documents are streamed: a field they have that the header lacks is dropped, and a
		// header field they lack becomes an empty cell.
		while (data.hasNext()) {
			writeDocument(out, header, data.next());
		}
	}

	private void writeDocument(Writer out, List<String> header, Document document) throws IOException {
		List<Object> row = new ArrayList<>();
		for (String column : header) {
			row.add(document.get(column));
		}
		writeRow(out, row);
		documents++;
	}

	/** The document with only the chosen fields, or the whole document when none are chosen. */
	private Document select(Document document) {
		// Only JSON output uses this; CSV picks its fields through the header instead. A chosen
		// field that the document lacks is left out rather than written as null.
		if (options.getFields().isEmpty()) {
			return document;
		}
		Document selected = new Document();
		for (String field : options.getFields()) {
			if (document.containsKey(field)) {
				selected.put(field, document.get(field));
			}
		}
		return selected;
	}

	private void writeRow(Writer out, List<?> values) throws IOException {
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				out.write(options.getDelimiter());
			}
			out.write(csvValue(values.get(i), options.getDelimiter()));
		}
		// Rows end with CR LF whatever the platform.
		out.write("\r\n");
	}

	/** RFC 4180: a value holding the delimiter, a quote or a line break is quoted, quotes doubled. */
	static String csvValue(Object value, String delimiter) {
		String text;
		if (value == null) {
			// null becomes an empty cell.
			text = "";
		} else if (value instanceof Map) {
			// Embedded documents print as relaxed JSON objects.
			text = new Document((Map<String, Object>) value).toJson(JSON);
		} else if (value instanceof java.util.Date) {
			// Dates print as a UTC instant in ISO 8601 form, ending in Z.
			text = ((java.util.Date) value).toInstant().toString();
		} else if (value instanceof List || value instanceof org.bson.types.Binary) {
			text = new Document("v", value).toJson(JSON);
			// Strips the wrapper field: for {"v": [1, 2]} it keeps what follows the first colon,
			// minus the closing brace, which gives [1, 2].
			text = text.substring(text.indexOf(':') + 1, text.length() - 1).trim();
		} else {
			text = String.valueOf(value);
		}
		// With the delimiter ',', the text a,b is written as "a,b" in quotes, and He said "hi" is
		// written as "He said ""hi""" with its quotes doubled.
		if (text.contains(delimiter) || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
			return '"' + text.replace("\"", "\"\"") + '"';
		}
		return text;
	}

	private void dump(ExportSource source, Connection2 connection) throws IOException, InterruptedException {
		// The URI (with the password) goes through a config file readable by the user only, not
		// the command line, which other users of the machine can see.
		Path config = Files.createTempFile("mongodump", ".yaml");
		try {
			// All read permission is removed first and then granted to the owner only, before the
			// URI is written.
			config.toFile().setReadable(false, false);
			config.toFile().setReadable(true, true);
			// The URI goes into a double-quoted YAML string. Backslashes are escaped before quotes
			// so that the backslashes added for the quotes are not doubled again.
			Files.writeString(config, "uri: \"" + connection.getInfo().getUri(true).replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n");
			runDump(source, config);
		} finally {
			// The config file is deleted whether mongodump succeeds or fails.
			Files.deleteIfExists(config);
		}
	}

	private void runDump(ExportSource source, Path config) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>();
		String tools = System.getProperty("mongoclient.tools", "");
		// A blank mongoclient.tools lets the operating system find mongodump on the PATH.
		command.add(tools.isBlank() ? "mongodump" : new File(tools, "mongodump").getPath());
		command.add("--config=" + config.toAbsolutePath());
		// Everything is dumped under folder, in mongodump's own layout.
		command.add("--out=" + folder.getAbsolutePath());
		// A BucketNode gets no --db at all. Any other source with a database name is limited to
		// that database, and to one collection only when it is a leaf with a collection name.
		// Without a database name, the whole server is dumped.
		if (!(source instanceof BucketNode) && source.getDatabaseName() != null) {
			command.add("--db=" + source.getDatabaseName());
			if (source.isLeaf() && source.getCollectionName() != null) {
				command.add("--collection=" + source.getCollectionName());
			}
		}
		Process process;
		try {
			// stderr is merged into stdout, so the single stream read below holds both the tool's
			// log and its error messages.
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
		} catch (IOException e) {
			throw new IOException("The 'mongodump' tool could not be started; is it on the PATH or in the folder mongoclient.tools names?", e);
		}
		// The output is read to the end before waitFor, so the process cannot stall on a full
		// pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int exit = process.waitFor();
		if (exit != 0) {
			throw new IOException("mongodump failed (exit code " + exit + "):\n" + output);
		}
		// mongodump reports each collection as "writing <ns> to <file>.bson" (its .metadata.json beside it) and "done dumping <ns> (<n> documents)"
		Matcher written = Pattern.compile("writing \\S+ to (.+)\\.bson$", Pattern.MULTILINE).matcher(output);
		while (written.find()) {
			// For a line writing db.c to /out/db/c.bson, group 1 is /out/db/c; that file counts as
			// 2 when /out/db/c.metadata.json exists, and as 1 otherwise.
			files += new File(written.group(1) + ".metadata.json").isFile() ? 2 : 1;
		}
		Matcher done = Pattern.compile("done dumping \\S+ \\((\\d+) documents?\\)").matcher(output);
		while (done.find()) {
			// A line done dumping db.c (42 documents) adds 42; the optional s in documents? also
			// matches a count of 1 document.
			documents += Long.parseLong(done.group(1));
		}
	}
}
