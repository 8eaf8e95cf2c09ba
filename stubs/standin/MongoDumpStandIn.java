package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

/**
 * Stand-in for MongoDB's dump tool {@code mongodump}, which no registry serves here. Run it as the
 * tool ({@code java standin.MongoDumpStandIn [options]}): it reads the server (the {@code uri:} line
 * of the {@code --config} file) through the driver and
 * writes a dump folder ({@code --out}, default {@code dump}): one sub-folder per database, with
 * {@code <collection>.bson} (the documents as stored) and {@code <collection>.metadata.json} (its
 * options, indexes and type; a view gets the metadata only). --db limits it to one database,
 * --collection to one collection of it. It prints its progress in the tool's line format.
 */
public class MongoDumpStandIn {

	private static final JsonWriterSettings CANONICAL = JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();

	private final Map<String, String> options = new LinkedHashMap<>();

	private final PrintStream out;

	MongoDumpStandIn(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) {
		System.exit(new MongoDumpStandIn(System.err).run(args));
	}

	int run(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// Every --name value pair is stored, but only --config, --out, --db and --collection
			// are ever read. --uri, --host, --port, --gzip, --archive and --query, which mongodump
			// acts on, change nothing here.
			if (arg.startsWith("--") && arg.contains("=")) {
				options.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else if (arg.startsWith("--") && i + 1 < args.length) {
				options.put(arg, args[++i]);
			}
		}
		try (MongoClient client = MongoClients.create(uri())) {
			File folder = new File(options.getOrDefault("--out", "dump"));
			String db = options.get("--db");
			List<String> databases = new ArrayList<>();
			if (db != null) {
				databases.add(db);
			} else {
				client.listDatabaseNames().forEach(name -> {
					if (!name.equals("local") && !name.equals("config")) {
						databases.add(name);
					}
				});
			}
			for (String database : databases) {
				dumpDatabase(client.getDatabase(database), new File(folder, database));
			}
			return 0;
		} catch (Exception e) {
			log("Failed: " + e.getMessage());
			return 1;
		}
	}

	/** The server: the uri: line of the --config file the export writes, else the tool's default. */
	private String uri() throws IOException {
		if (options.containsKey("--config")) {
			for (String line : Files.readAllLines(new File(options.get("--config")).toPath(), StandardCharsets.UTF_8)) {
				String trimmed = line.trim();
				if (trimmed.startsWith("uri:")) {
					String value = trimmed.substring(4).trim();
					if (value.startsWith("\"") && value.endsWith("\"")) {
						value = value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
					}
					return value;
				}
			}
		}
		return "mongodb://127.0.0.1:27017";
	}

	private void log(String message) {
		out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()) + "\t" + message);
		out.flush();
	}

	private void dumpDatabase(MongoDatabase db, File folder) throws IOException {
		// Without --db, --collection is applied to every database listed, whereas mongodump
		// refuses --collection without a database.
		String only = options.get("--collection");
		List<Document> collections = new ArrayList<>();
		db.listCollections().forEach(info -> {
			String name = info.getString("name");
			if ((only == null || only.equals(name)) && !name.startsWith("system.")) {
				collections.add(info);
			}
		});
		Files.createDirectories(folder.toPath());
		for (Document info : collections) {
			String name = info.getString("name");
			String namespace = db.getName() + "." + name;
			String type = info.getString("type") == null ? "collection" : info.getString("type");
			Document metadata = new Document("indexes", new ArrayList<>());
			if (!"view".equals(type)) {
				db.getCollection(name).listIndexes().into(metadata.getList("indexes", Document.class));
			}
			Object uuid = info.get("info") instanceof Document i ? i.get("uuid") : null;
			if (uuid instanceof Binary binary) {
				StringBuilder hex = new StringBuilder();
				for (byte b : binary.getData()) {
					hex.append(String.format("%02x", b));
				}
				metadata.append("uuid", hex.toString());
			}
			metadata.append("collectionName", name).append("type", type)
					.append("options", info.get("options") instanceof Document o ? o : new Document());
			Files.writeString(new File(folder, name + ".metadata.json").toPath(), metadata.toJson(CANONICAL), StandardCharsets.UTF_8);
			if ("view".equals(type)) {
				log("writing " + namespace + " metadata (a view: no documents)");
				continue;
			}
			File file = new File(folder, name + ".bson");
			log("writing " + namespace + " to " + file);
			long count = 0;
			try (OutputStream bson = Files.newOutputStream(file.toPath())) {
				for (RawBsonDocument d : db.getCollection(name, RawBsonDocument.class).find()) {
					ByteBuffer bytes = d.getByteBuffer().asNIO();
					byte[] data = new byte[bytes.remaining()];
					bytes.get(data);
					bson.write(data);
					count++;
				}
			}
			log("done dumping " + namespace + " (" + count + (count == 1 ? " document)" : " documents)"));
		}
	}
}
