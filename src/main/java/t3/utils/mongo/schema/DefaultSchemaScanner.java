/*
 * Lists the field paths of a collection on a background thread. startScan runs a NamedThread that
 * reads up to limit documents; collect walks each document into an ordered map of dotted path to
 * first-seen type, and the map becomes a flat DocumentRoot for the listener. awaitScan waits for
 * that thread, and pumps UI events when it is called on the UI thread. The two volatile fields are
 * all the threads share.
 */
package t3.utils.mongo.schema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection2;
import app.utils.connman.StatsService;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.FieldType;
import t3.utils.schema.SchemaScanner;
import t3.utils.swt.TabEvents;

/**
 * Reads the first documents of a collection and lists every field path met (nested documents as
 * dotted paths), with the type it had first.
 */
public class DefaultSchemaScanner implements SchemaScanner {

	private volatile Thread scan;

	/**
	 * Set by the scan thread after the listener was told, so awaitScan can stop pumping before
	 * that thread has fully exited.
	 */
	private volatile Thread finished;

	@Override
	public void startScan(Connection2 connection, String database, String collection, int batchSize, boolean deep,
			TabEvents listener, int limit) {
		if (connection == null || database == null || collection == null) {
			return;
		}
		scan = new NamedThread(() -> {
			Map<String, FieldType> fields = new LinkedHashMap<>();
			boolean failed = false;
			try {
				// The batch size is raised to at least 1; a limit of 0 means no limit to the
				// driver.
				for (Document d : connection.getMongoDatabase(database).getCollection(collection).find()
						.batchSize(Math.max(1, batchSize)).limit(limit)) {
					collect("", d, deep, fields);
				}
			} catch (RuntimeException e) {
				Logger.warn(e, "Could not scan the fields of {}.{}", database, collection);
				failed = true;
			}
			DocumentRoot schema = new DocumentRoot();
			fields.forEach((path, type) -> schema.add(new DocumentEventListener(path, type)));
			listener.schemaScanDone(schema, failed);
			finished = Thread.currentThread();
			Display display = Display.getDefault();
			if (!display.isDisposed()) {
				display.wake();
			}
		}, "Scan fields of " + database + "." + collection);
		scan.start();
	}

	private static void collect(String prefix, Document d, boolean deep, Map<String, FieldType> fields) {
		for (Map.Entry<String, Object> e : d.entrySet()) {
			String path = prefix + e.getKey();
			Object v = e.getValue();
			// The value is wrapped as field v and converted by StatsService, so the type comes
			// from the same conversion the program's trees use.
			DocumentEventListener node = StatsService.toDocumentRoot(new Document("v", v)).get("v");
			// putIfAbsent keeps the first type seen. For example, if field a holds a number in the
			// first document and a string later, it is listed with the number's type.
			fields.putIfAbsent(path, node.getType());
			if (v instanceof Document) {
				collect(path + ".", (Document) v, deep, fields);
			} else if (deep && v instanceof List) {
				for (Object o : (List<?>) v) {
					if (o instanceof Document) {
						collect(path + ".", (Document) o, deep, fields);
					}
				}
			}
		}
	}

	/** On the UI thread the window's events go on being handled while waiting. */
	@Override
	public boolean awaitScan() {
		Thread running = scan;
		if (running == null) {
			return true;
		}
		Display display = Display.getCurrent();
		if (display == null) {
			try {
				running.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
			return true;
		}
		// The loop ends on the thread's own finished mark. The mark is compared with this exact
		// thread, so a mark left by an older scan does not end the wait.
		while (running.isAlive() && finished != running) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		while (display.readAndDispatch()) {
			// runs what the scan posted to the UI thread
		}
		return true;
	}
}
