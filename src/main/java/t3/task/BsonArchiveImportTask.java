package t3.task;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.task.ui.AppAction;
import app.utils.connman.Connection2;
import app.utils.export.DocumentClashMode;

/**
 * Restores an archive written by {@code mongodump --archive} (plain or gzipped): a prelude that
 * lists the collections with their metadata, then blocks of documents, each introduced by a
 * header naming its collection. The documents go into the database they came from, or into the
 * destination's database when one is set; the indexes of each collection are created after its
 * documents. System collections and the oplog are left out.
 */
public class BsonArchiveImportTask extends ImportTask {

	/** The first four bytes of an archive. */
	static final int MAGIC = 0x8199e26d;

	private String sourceFile;

	public BsonArchiveImportTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.BSON_ARCHIVE_IMPORT;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	@Override
	protected void execute() throws Exception {
		if (isBlank(sourceFile) || !Files.isRegularFile(Path.of(sourceFile))) {
			throw new IllegalStateException("No archive selected, or it does not exist: " + sourceFile);
		}
		Connection2 target = openTarget();
		try (InputStream in = open(Path.of(sourceFile))) {
			restore(in, target);
		}
	}

	private static InputStream open(Path file) throws IOException {
		InputStream in = new BufferedInputStream(Files.newInputStream(file));
		in.mark(2);
		int b1 = in.read();
		int b2 = in.read();
		in.reset();
		return b1 == 0x1f && b2 == 0x8b ? new BufferedInputStream(new GZIPInputStream(in)) : in;
	}

	private void restore(InputStream in, Connection2 target) throws IOException {
		byte[] magic = in.readNBytes(4);
		if (magic.length < 4 || ByteBuffer.wrap(magic).order(ByteOrder.LITTLE_ENDIAN).getInt() != MAGIC) {
			throw new IOException("The file is not a mongodump archive");
		}
		BsonDocumentStream stream = new BsonDocumentStream(in);
		// Prelude: header, then one metadata document per collection, then a terminator
		Document prelude = stream.read();
		if (prelude == null || prelude == BsonDocumentStream.TERMINATOR) {
			throw new IOException("The archive has no prelude");
		}
		Map<String, String> metadata = new LinkedHashMap<>();
		for (Document d = stream.read(); d != BsonDocumentStream.TERMINATOR; d = stream.read()) {
			if (d == null) {
				throw new IOException("The archive ends in its prelude");
			}
			metadata.put(d.getString("db") + '.' + d.getString("collection"), d.getString("metadata"));
		}
		DocumentClashMode mode = getDestination().getInsertionMode() == null ? DocumentClashMode.OVERWRITE_EXISTING
				: getDestination().getInsertionMode();
		Set<String> prepared = new HashSet<>();
		Set<String> finished = new HashSet<>();
		long written = 0;
		// Blocks: a namespace header, its documents, a terminator
		for (Document header = stream.read(); header != null; header = stream.read()) {
			if (header == BsonDocumentStream.TERMINATOR) {
				continue;
			}
			String db = header.getString("db");
			String collection = header.getString("collection");
			boolean restored = db != null && !db.isEmpty() && collection != null && !collection.startsWith("system.");
			String database = isBlank(getDestination().getDatabase()) ? db : getDestination().getDatabase();
			var targetCollection = restored ? target.getMongoDatabase(database).getCollection(collection) : null;
			if (restored && prepared.add(db + '.' + collection)) {
				Logger.info("Restoring {}.{} into {}.{}", db, collection, database, collection);
				prepareCollection(targetCollection, mode);
			}
			if (Boolean.TRUE.equals(header.getBoolean("EOF")) && restored && finished.add(db + '.' + collection)) {
				BsonDocumentStream.createIndexes(target.getMongoDatabase(database), collection, metadata.get(db + '.' + collection));
			}
			for (Document d = stream.read(); d != BsonDocumentStream.TERMINATOR; d = stream.read()) {
				if (d == null) {
					throw new IOException("The archive ends in the middle of a block");
				}
				if (restored && writeDocument(targetCollection, d, mode)) {
					written++;
				}
			}
		}
		Logger.info("Task {} restored {} documents", getName(), written);
	}
}
