package t3.task;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.task.ui.AppAction;
import app.utils.connman.Connection2;

/**
 * Restores a folder written by mongodump: either the dump folder itself (one sub-folder per
 * database) or the folder of one database. Each {@code <collection>.bson} file (or .bson.gz)
 * becomes a collection, with the indexes of its {@code .metadata.json}. A database folder goes
 * into the destination's database when one is set, otherwise into the database it is named after.
 * System collections and the oplog are left out.
 */
public class BsonFolderImportTask extends ImportTask {

	private String sourceFolder;

	public BsonFolderImportTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.BSON_FOLDER_IMPORT;
	}

	public String getSourceFolder() {
		return sourceFolder;
	}

	public void setSourceFolder(String sourceFolder) {
		this.sourceFolder = sourceFolder;
	}

	@Override
	protected void execute() throws Exception {
		File folder = isBlank(sourceFolder) ? null : new File(sourceFolder);
		if (folder == null || !folder.isDirectory()) {
			throw new IllegalStateException("No dump folder selected, or it does not exist: " + sourceFolder);
		}
		Connection2 target = openTarget();
		File[] files = folder.listFiles();
		Arrays.sort(files);
		boolean databaseFolder = Arrays.stream(files).anyMatch(f -> f.isFile() && isBsonFile(f));
		if (databaseFolder) {
			String database = isBlank(getDestination().getDatabase()) ? folder.getName() : getDestination().getDatabase();
			restoreDatabase(folder, target.getMongoDatabase(database));
		} else {
			for (File sub : files) {
				if (sub.isDirectory()) {
					restoreDatabase(sub, target.getMongoDatabase(sub.getName()));
				}
			}
		}
	}

	private void restoreDatabase(File folder, MongoDatabase database) throws IOException {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (!file.isFile() || !isBsonFile(file)) {
				continue;
			}
			boolean gzip = file.getName().endsWith(".gz");
			String collection = file.getName().substring(0, file.getName().length() - (gzip ? 8 : 5));
			if (collection.startsWith("system.") || collection.equals("oplog")) {
				continue;
			}
			Logger.info("Restoring {}.{} from {}", database.getName(), collection, file);
			var target = database.getCollection(collection);
			try (InputStream in = open(file, gzip)) {
				writeDocuments(target, documents(new BsonDocumentStream(in)));
			}
			File metadata = new File(folder, collection + ".metadata.json" + (gzip ? ".gz" : ""));
			if (metadata.isFile()) {
				try (InputStream in = open(metadata, gzip)) {
					BsonDocumentStream.createIndexes(database, collection, new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
	}

	private static boolean isBsonFile(File file) {
		return file.getName().endsWith(".bson") || file.getName().endsWith(".bson.gz");
	}

	private static InputStream open(File file, boolean gzip) throws IOException {
		InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()));
		return gzip ? new GZIPInputStream(in) : in;
	}

	/** The documents of a stream, until its end or a terminator. */
	static Iterator<Document> documents(BsonDocumentStream stream) {
		return new Iterator<Document>() {
			private Document next;
			private boolean done;

			@Override
			public boolean hasNext() {
				if (next == null && !done) {
					try {
						next = stream.read();
					} catch (IOException e) {
						throw new java.io.UncheckedIOException(e);
					}
					if (next == null || next == BsonDocumentStream.TERMINATOR) {
						next = null;
						done = true;
					}
				}
				return next != null;
			}

			@Override
			public Document next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				Document d = next;
				next = null;
				return d;
			}
		};
	}
}
