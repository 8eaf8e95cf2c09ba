package standin;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.bson.BsonBinaryReader;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;

import com.mongodb.WriteConcern;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.InsertOneOptions;

/**
 * Stand-in for MongoDB's restore tool {@code mongorestore}, which no registry serves here. Run it
 * as the tool ({@code java standin.MongoRestoreStandIn [options] [path]}): it restores a dump
 * folder (one sub-folder per database, or the folder of one database with {@code --db}) or an
 * archive ({@code --archive=file}) through the driver into {@code --uri}, and prints its progress
 * in the tool's line format. Options: --drop, --gzip, --noIndexRestore, --keepIndexVersion,
 * --noOptionsRestore, --maintainInsertionOrder, --stopOnError, --bypassDocumentValidation,
 * --writeConcern, --nsFrom/--nsTo ($var$ patterns), --oplogReplay and --oplogLimit;
 * --restoreDbUsersAndRoles is refused. --help lists the options.
 */
public class MongoRestoreStandIn {

	private static final int ARCHIVE_MAGIC = 0x8199e26d;

	private static final Document TERMINATOR = new Document();

	private static final List<String> FLAGS = List.of("--drop", "--gzip", "--noIndexRestore", "--keepIndexVersion",
			"--noOptionsRestore", "--maintainInsertionOrder", "--stopOnError", "--bypassDocumentValidation", "--oplogReplay");

	private final Map<String, String> options = new LinkedHashMap<>();

	private final PrintStream out;

	private MongoClient client;

	private long restored;

	private long failed;

	private final List<Document> oplog = new ArrayList<>();

	MongoRestoreStandIn(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) {
		System.exit(new MongoRestoreStandIn(System.out).run(args));
	}

	int run(String[] args) {
		String path = null;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("--help")) {
				out.println("Usage: mongorestore <options> <directory or file to restore>");
				FLAGS.forEach(flag -> out.println("      " + flag));
				List.of("--uri", "--archive", "--db", "--nsFrom", "--nsTo", "--writeConcern", "--oplogLimit", "--restoreDbUsersAndRoles")
						.forEach(flag -> out.println("      " + flag + "=<value>"));
				return 0;
			} else if (arg.startsWith("--") && arg.contains("=")) {
				options.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else if (arg.startsWith("--") && (FLAGS.contains(arg) || arg.equals("--archive") || arg.equals("--restoreDbUsersAndRoles"))) {
				options.put(arg, "");
			} else if (arg.startsWith("--") && i + 1 < args.length) {
				options.put(arg, args[++i]);
			} else {
				path = arg;
			}
		}
		try {
			if (options.containsKey("--restoreDbUsersAndRoles")) {
				throw new IllegalArgumentException("restoring users and roles is not supported by this restore tool");
			}
			client = MongoClients.create(options.getOrDefault("--uri", "mongodb://" + options.getOrDefault("--host", "127.0.0.1")
					+ ":" + options.getOrDefault("--port", "27017")));
			log("preparing collections to restore from");
			String archive = options.get("--archive");
			if (archive != null) {
				// --archive without a value takes the positional path here, while mongorestore
				// then reads the archive from standard input.
				restoreArchive(new File(archive.isEmpty() ? path : archive));
			} else {
				restoreFolder(new File(path == null ? "dump" : path));
			}
			if (options.containsKey("--oplogReplay")) {
				replayOplog();
			}
			log(restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
			return 0;
		} catch (Exception e) {
			log("Failed: " + e.getMessage());
			return 1;
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}

	private void log(String message) {
		out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()) + "\t" + message);
		out.flush();
	}

	private boolean has(String flag) {
		return options.containsKey(flag);
	}

	/** The namespace a dumped one goes to, after --nsFrom/--nsTo. */
	private String rename(String namespace) {
		String from = options.get("--nsFrom");
		String to = options.get("--nsTo");
		if (from == null || to == null) {
			return namespace;
		}
		StringBuilder regex = new StringBuilder();
		List<String> names = new ArrayList<>();
		Matcher variable = Pattern.compile("\\$([A-Za-z]+)\\$").matcher(from);
		int end = 0;
		while (variable.find()) {
			regex.append(Pattern.quote(from.substring(end, variable.start()))).append("(.*?)");
			names.add(variable.group(1));
			end = variable.end();
		}
		regex.append(Pattern.quote(from.substring(end)));
		Matcher match = Pattern.compile(regex.toString()).matcher(namespace);
		if (!match.matches()) {
			return namespace;
		}
		String result = to;
		for (int i = 0; i < names.size(); i++) {
			result = result.replace("$" + names.get(i) + "$", match.group(i + 1));
		}
		return result;
	}

	private void restoreFolder(File folder) throws IOException {
		// Only a folder can be restored. A single .bson file, which mongorestore restores with
		// --db and --collection, ends the run with this error.
		if (!folder.isDirectory()) {
			throw new IOException("don't know what to do with file \"" + folder + "\", skipping...");
		}
		File[] files = folder.listFiles();
		Arrays.sort(files);
		if (has("--db")) {
			log("the --db and --collection args should only be used when restoring from a BSON file. Other uses are deprecated and will not exist in the future; use --nsInclude instead");
			restoreDatabase(folder, options.get("--db"));
			return;
		}
		log("building a list of collections to restore from " + folder + " dir");
		for (File sub : files) {
			if (sub.isDirectory()) {
				restoreDatabase(sub, sub.getName());
			} else if (sub.getName().startsWith("oplog.bson") && has("--oplogReplay")) {
				try (InputStream in = open(sub)) {
					for (Document op = read(in); op != null && op != TERMINATOR; op = read(in)) {
						oplog.add(op);
					}
				}
			}
		}
	}

	private InputStream open(File file) throws IOException {
		InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()));
		return file.getName().endsWith(".gz") ? new GZIPInputStream(in) : in;
	}

	private void restoreDatabase(File folder, String database) throws IOException {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		String suffix = has("--gzip") ? ".bson.gz" : ".bson";
		for (File file : files) {
			String name = file.getName();
			if (!file.isFile() || !name.endsWith(suffix)) {
				continue;
			}
			String collection = name.substring(0, name.length() - suffix.length());
			if (collection.startsWith("system.")) {
				continue;
			}
			String namespace = rename(database + "." + collection);
			File metadataFile = new File(folder, collection + ".metadata.json" + (has("--gzip") ? ".gz" : ""));
			String metadata = null;
			if (metadataFile.isFile()) {
				log("reading metadata for " + namespace + " from " + metadataFile);
				try (InputStream in = open(metadataFile)) {
					metadata = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			MongoCollection<Document> target = prepare(namespace, metadata);
			log("restoring " + namespace + " from " + file);
			long[] counts = {0, 0};
			try (InputStream in = open(file)) {
				for (Document d = read(in); d != null && d != TERMINATOR; d = read(in)) {
					insert(target, namespace, d, counts);
				}
			}
			finish(namespace, metadata, counts);
		}
	}

	private void restoreArchive(File file) throws IOException {
		InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()));
		if (has("--gzip")) {
			in = new BufferedInputStream(new GZIPInputStream(in));
		}
		try (InputStream archive = in) {
			byte[] magic = archive.readNBytes(4);
			if (magic.length < 4 || ByteBuffer.wrap(magic).order(ByteOrder.LITTLE_ENDIAN).getInt() != ARCHIVE_MAGIC) {
				throw new IOException("stream or file does not appear to be a mongodump archive");
			}
			if (read(archive) == null) {
				throw new IOException("the archive has no prelude");
			}
			Map<String, String> metadata = new LinkedHashMap<>();
			for (Document d = read(archive); d != TERMINATOR; d = read(archive)) {
				if (d == null) {
					throw new EOFException("the archive ends in its prelude");
				}
				metadata.put(d.getString("db") + "." + d.getString("collection"), d.getString("metadata"));
			}
			Map<String, MongoCollection<Document>> targets = new LinkedHashMap<>();
			Map<String, long[]> counts = new LinkedHashMap<>();
			for (Document header = read(archive); header != null; header = read(archive)) {
				if (header == TERMINATOR) {
					continue;
				}
				String source = header.getString("db") + "." + header.getString("collection");
				boolean isOplog = "".equals(header.getString("db")) && "oplog".equals(header.getString("collection"));
				boolean skip = isOplog || header.getString("collection").startsWith("system.");
				String namespace = rename(source);
				if (!skip && !targets.containsKey(source)) {
					targets.put(source, prepare(namespace, metadata.get(source)));
					counts.put(source, new long[] {0, 0});
					log("restoring " + namespace + " from archive '" + file + "'");
				}
				for (Document d = read(archive); d != TERMINATOR; d = read(archive)) {
					if (d == null) {
						throw new EOFException("the archive ends in the middle of a block");
					}
					if (isOplog && has("--oplogReplay")) {
						oplog.add(d);
					} else if (!skip) {
						insert(targets.get(source), namespace, d, counts.get(source));
					}
				}
				if (!skip && Boolean.TRUE.equals(header.getBoolean("EOF"))) {
					finish(namespace, metadata.get(source), counts.get(source));
				}
			}
		}
	}

	/** The target collection, dropped first with --drop and created with the dumped options. */
	private MongoCollection<Document> prepare(String namespace, String metadata) {
		String database = namespace.substring(0, namespace.indexOf('.'));
		String collection = namespace.substring(namespace.indexOf('.') + 1);
		MongoDatabase db = client.getDatabase(database);
		if (has("--drop")) {
			log("dropping collection " + namespace + " before restoring");
			db.getCollection(collection).drop();
		}
		Document collectionOptions = metadata == null ? null : Document.parse(metadata).get("options", Document.class);
		if (!has("--noOptionsRestore") && collectionOptions != null && !collectionOptions.isEmpty()) {
			Document create = new Document("create", collection);
			create.putAll(collectionOptions);
			try {
				db.runCommand(create);
			} catch (RuntimeException e) {
				log("error: creating collection " + namespace + ": " + e.getMessage());
			}
		}
		MongoCollection<Document> target = db.getCollection(collection);
		String writeConcern = options.get("--writeConcern");
		// Only a numeric w of 0 is applied, and the client's default stays for anything else. w
		// majority, j and wtimeout are ignored, whereas mongorestore writes with the concern
		// given.
		if (writeConcern != null && Document.parse(writeConcern).get("w") instanceof Number
				&& ((Number) Document.parse(writeConcern).get("w")).intValue() == 0) {
			target = target.withWriteConcern(WriteConcern.UNACKNOWLEDGED);
		}
		return target;
	}

	private void insert(MongoCollection<Document> target, String namespace, Document document, long[] counts) {
		try {
			// Each document goes in its own insertOne, in file order. --maintainInsertionOrder
			// therefore changes nothing, whereas mongorestore sends documents in batches.
			target.insertOne(document, new InsertOneOptions().bypassDocumentValidation(has("--bypassDocumentValidation")));
			counts[0]++;
			restored++;
		} catch (RuntimeException e) {
			counts[1]++;
			failed++;
			if (has("--stopOnError")) {
				throw new IllegalStateException(namespace + ": error restoring from archive or folder: " + e.getMessage(), e);
			}
			log("error: inserting document " + document.get("_id") + " into collection " + namespace + " : " + e.getMessage());
		}
	}

	private void finish(String namespace, String metadata, long[] counts) {
		log("finished restoring " + namespace + " (" + counts[0] + " documents, " + counts[1] + " failures)");
		List<Document> indexes = new ArrayList<>();
		Object listed = metadata == null ? null : Document.parse(metadata).get("indexes");
		if (listed instanceof List && !has("--noIndexRestore")) {
			for (Object o : (List<?>) listed) {
				if (o instanceof Document && !"_id_".equals(((Document) o).getString("name"))) {
					Document spec = new Document((Document) o);
					spec.remove("ns");
					if (!has("--keepIndexVersion")) {
						spec.remove("v");
					}
					indexes.add(spec);
				}
			}
		}
		if (indexes.isEmpty()) {
			log("no indexes to restore for collection " + namespace);
			return;
		}
		log("restoring indexes for collection " + namespace + " from metadata");
		String collection = namespace.substring(namespace.indexOf('.') + 1);
		client.getDatabase(namespace.substring(0, namespace.indexOf('.')))
				.runCommand(new Document("createIndexes", collection).append("indexes", indexes));
	}

	/** Applies the inserts, updates and deletes of the dumped oplog older than --oplogLimit. */
	private void replayOplog() {
		String limit = options.get("--oplogLimit");
		BsonTimestamp before = null;
		if (limit != null) {
			String[] parts = limit.split(":");
			before = new BsonTimestamp(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
		}
		log("replaying oplog");
		long applied = 0;
		for (Document op : oplog) {
			BsonTimestamp ts = op.get("ts", BsonTimestamp.class);
			String ns = op.getString("ns");
			if ((before != null && ts != null && ts.compareTo(before) >= 0) || ns == null || !ns.contains(".")) {
				continue;
			}
			MongoCollection<Document> target = client.getDatabase(ns.substring(0, ns.indexOf('.')))
					.getCollection(ns.substring(ns.indexOf('.') + 1));
			Document o = op.get("o", Document.class);
			switch (op.getString("op")) {
				case "i":
					target.insertOne(o);
					break;
				case "u":
					Document query = op.get("o2", Document.class);
					if (o.keySet().stream().anyMatch(k -> k.startsWith("$"))) {
						target.updateOne(query, o);
					} else {
						target.replaceOne(query, o);
					}
					break;
				case "d":
					target.deleteOne(o);
					break;
				// Other entry kinds, such as commands (c) and no-ops (n), are skipped and not
				// counted. mongorestore's oplog replay also applies commands.
				default:
					continue;
			}
			applied++;
		}
		log("applied " + applied + " oplog entries");
	}

	/** The next BSON document, {@link #TERMINATOR} for a length of -1, or null at the end. */
	private static Document read(InputStream in) throws IOException {
		byte[] lengthBytes = in.readNBytes(4);
		if (lengthBytes.length == 0) {
			return null;
		}
		if (lengthBytes.length < 4) {
			throw new EOFException("the BSON data ends in the middle of a document");
		}
		int length = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (length == -1) {
			return TERMINATOR;
		}
		if (length < 5) {
			throw new IOException("invalid BSON document length " + length);
		}
		byte[] bytes = new byte[length];
		System.arraycopy(lengthBytes, 0, bytes, 0, 4);
		if (in.readNBytes(bytes, 4, length - 4) < length - 4) {
			throw new EOFException("the BSON data ends in the middle of a document");
		}
		try (BsonBinaryReader reader = new BsonBinaryReader(ByteBuffer.wrap(bytes))) {
			return new DocumentCodec().decode(reader, DecoderContext.builder().build());
		}
	}
}
