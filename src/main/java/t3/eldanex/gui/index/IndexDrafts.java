/*
 * Stores one failed index per collection in a JSON file that is read and rewritten whole on each
 * call; the synchronized methods keep read-modify-write steps from interleaving within one
 * instance.
 */
package t3.eldanex.gui.index;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.connman.Connection2;
import t3.eldanex.gui.index.model.IndexEditor;
import t3.eldanex.gui.index.model.IndexModel;

/**
 * The index whose build failed, per collection, kept in the program's folder so that the next
 * "Add index" on the collection can continue with it.
 */
final class IndexDrafts {

	/**
	 * Shared instance on the program's index-drafts.json; the package constructor allows instances
	 * on other paths.
	 */
	private static final IndexDrafts INSTANCE = new IndexDrafts(AppPaths.getFile("index-drafts.json"));

	private final Path file;

	IndexDrafts(Path file) {
		this.file = file;
	}

	static IndexDrafts instance() {
		return INSTANCE;
	}

	private static String key(Connection2 connection, String database, String collection) {
		// For example, connection id c1, database shop and collection orders give
		// "c1/shop.orders".
		return (connection == null ? "" : connection.getId()) + "/" + database + "." + collection;
	}

	private Document read() {
		try {
			// A missing file means no drafts yet; an unreadable or unparsable file is logged and
			// treated as empty, so the next save overwrites it.
			return Files.exists(file) ? Document.parse(Files.readString(file, StandardCharsets.UTF_8)) : new Document();
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Could not read the index drafts in {}", file);
			return new Document();
		}
	}

	private void write(Document drafts) {
		try {
			Files.writeString(file, drafts.toJson(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.warn(e, "Could not save the index drafts in {}", file);
		}
	}

	/** The draft of the collection, or null. */
	synchronized IndexModel loadDraft(Connection2 connection, String database, String collection) {
		Document draft = read().get(key(connection, database, collection), Document.class);
		// The stored document is turned back into an editor and wrapped as a model.
		return draft == null ? null : new IndexModel(IndexEditor.fromDocument(draft));
	}

	synchronized void saveDraft(IndexModel index, Connection2 connection, String database, String collection) {
		Document drafts = read();
		// Replaces any earlier draft of the same collection.
		drafts.put(key(connection, database, collection), index.getIndexInfo().toDocument());
		write(drafts);
	}

	synchronized void clearDraft(Connection2 connection, String database, String collection) {
		Document drafts = read();
		// The file is rewritten only when a draft was there.
		if (drafts.remove(key(connection, database, collection)) != null) {
			write(drafts);
		}
	}
}
