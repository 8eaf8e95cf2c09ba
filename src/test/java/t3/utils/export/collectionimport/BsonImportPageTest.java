/*
 * Per test, this sets up a temporary connection registry, an in-process MongoDB server and a
 * mongorestore script that runs standin.MongoRestoreStandIn, and points the mongoclient.tools
 * system property at the script's folder. The BSON import tabs are built in a ViewTabFolder on a
 * plain shell. Tests toggle checkboxes by label, press Run, and pump events until the end-of-task
 * message appears and is closed; they then check the options the task holds and the documents on
 * the server. tearDown clears the property and the global registry, so the next test starts unset.
 */
package t3.utils.export.collectionimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.utils.Option;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.task.BsonArchiveImportTask;
import t3.task.BsonFolderImportTask;
import t3.task.BsonRestoreTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The BSON import tabs as the program opens them for a task: the restore options checked on the
 * page go to the restore tool (the stand-in of mongorestore) and the restore runs with them.
 */
class BsonImportPageTest {

	@TempDir
	Path dir;

	private ConnectionRegistry registry;

	private MongoServer server;

	private Connection2 connection;

	private Display display;

	private Shell shell;

	private ViewTabFolder folder;

	@BeforeEach
	void setUp() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		// The script is a POSIX shell script that execs the running JVM with the test classpath
		// and passes every argument through. It is made executable so the program can launch it
		// like the real tool.
		Path tools = Files.createDirectories(dir.resolve("tools"));
		Path script = tools.resolve("mongorestore");
		Files.writeString(script, "#!/bin/sh\nexec \"" + System.getProperty("java.home") + "/bin/java\" -cp \""
				+ System.getProperty("java.class.path") + "\" standin.MongoRestoreStandIn \"$@\"\n");
		assertTrue(script.toFile().setExecutable(true));
		System.setProperty("mongoclient.tools", tools.toString());
		// getDefault reuses an existing display; tearDown disposes only the shell, so the display
		// lives across tests.
		display = Display.getDefault();
		shell = new Shell(display);
		folder = new ViewTabFolder(null, shell, SWT.NONE);
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		System.clearProperty("mongoclient.tools");
		registry.closeAll();
		server.shutdownNow();
		// Registering null clears the global registry that setUp replaced.
		ConnectionRegistry.register(null);
	}

	/**
	 * The tab item is titled with the task name; run finds the end-of-task message by that same
	 * title.
	 */
	private DocWriter item(String name) {
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		item.setText(name);
		return item;
	}

	/**
	 * Depth-first search that tests root itself first; the first match wins, and null means no
	 * button has that text.
	 */
	private static Button button(Control root, String text) {
		if (root instanceof Button b && text.equals(b.getText())) {
			return b;
		}
		if (root instanceof org.eclipse.swt.widgets.Composite composite) {
			for (Control child : composite.getChildren()) {
				Button found = button(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(Control root, String text) {
		Button b = button(root, text);
		// notifyListeners does not toggle a check box, so its selection is flipped by hand first;
		// a push button just gets the event. A missing label makes button return null and this
		// line throws.
		if ((b.getStyle() & SWT.CHECK) != 0) {
			b.setSelection(!b.getSelection());
		}
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Presses Run and waits for the restore, closing the message that reports its end. */
	private void run(BsonImportPage page, BsonRestoreTask task) {
		// A one-element array, so the anonymous class and lambda can set the flag.
		boolean[] reported = { false };
		// Polls every 100 ms for a shell titled with the task name and reschedules itself until it
		// is cancelled.
		Runnable closeMessage = new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (task.getName().equals(s.getText())) {
						// closed from within the dialog's own event loop
						display.asyncExec(() -> {
							// Two polls can queue a close for the same shell before the first one
							// runs; the disposed check makes the second one do nothing.
							if (!s.isDisposed()) {
								s.close();
								reported[0] = true;
							}
						});
					}
				}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closeMessage);
		click(page, "Run");
		// Waits up to 60 seconds; when idle the thread sleeps until the poll timer or another
		// event wakes it.
		long end = System.currentTimeMillis() + 60_000;
		while (!reported[0] && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// timerExec with -1 cancels the pending poll so it does not outlive this run.
		display.timerExec(-1, closeMessage);
		assertTrue(reported[0], "the end of the restore was not reported");
		// No last error means the restore ended without failing.
		assertEquals(null, task.getLastError());
	}

	/**
	 * Encodes the document through RawBsonDocument and copies the remaining bytes of its buffer,
	 * which gives the document's BSON bytes.
	 */
	private static byte[] bson(Document document) {
		ByteBuffer buffer = new RawBsonDocument(document, new DocumentCodec()).getByteBuffer().asNIO();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * gzippedArchive appends these bytes after the metadata document, after the two data documents
	 * and after the final header.
	 */
	private static final byte[] TERMINATOR = { -1, -1, -1, -1 };

	/**
	 * Builds an archive in memory: a four-byte little-endian leading value, a header document,
	 * metadata for shop.orders, a data header, documents _id 1 and 2, and the same header with EOF
	 * true. The result is gzipped to dump.archive.gz in the temporary directory.
	 */
	private Path gzippedArchive() throws IOException {
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		archive.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0x8199e26d).array());
		archive.write(bson(new Document("concurrent_collections", 4).append("version", "0.1")));
		archive.write(bson(new Document("db", "shop").append("collection", "orders").append("type", "collection")
				.append("metadata", "{\"indexes\": []}").append("size", 0)));
		archive.write(TERMINATOR);
		Document header = new Document("db", "shop").append("collection", "orders").append("EOF", false).append("CRC", 0L);
		archive.write(bson(header));
		archive.write(bson(new Document("_id", 1)));
		archive.write(bson(new Document("_id", 2)));
		archive.write(TERMINATOR);
		archive.write(bson(new Document(header).append("EOF", true)));
		archive.write(TERMINATOR);
		Path file = dir.resolve("dump.archive.gz");
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file))) {
			out.write(archive.toByteArray());
		}
		return file;
	}

	@Test
	void restoresAnArchiveWithDropCheckedOnThePage() throws Exception {
		MongoCollection<Document> orders = connection.getMongoDatabase("shop").getCollection("orders");
		// _id 9 is not in the archive, so its absence after the restore shows that --drop took
		// effect.
		orders.insertOne(new Document("_id", 9));
		BsonArchiveImportTask task = new BsonArchiveImportTask("restore archive");
		task.setSourceFile(gzippedArchive().toString());
		DocWriter item = item(task.getName());
		BsonArchiveImportTab tab = BsonArchiveImportTab.create(folder, item, connection, task);
		item.setControl(tab);

		click(tab, "Drop collection before import");
		click(tab, "The archive is compressed (gzip)");
		// The trailing asterisk shows that the changed options marked the tab as modified.
		assertEquals("restore archive*", item.getText());
		run(tab, task);

		// Options follow the order the boxes were checked in. The count of 2 and the missing _id 9
		// show that the collection was dropped and then filled from the archive.
		assertEquals(List.of(new Option("--drop"), new Option("--gzip")), task.getOptions());
		assertEquals(2, orders.countDocuments());
		assertEquals(0, orders.countDocuments(new Document("_id", 9)));
	}

	@Test
	void importsADumpFolder() throws Exception {
		// The dump folder holds a database folder, shop, with a collection file, orders.bson, made
		// of the documents' BSON bytes one after another.
		Path shop = Files.createDirectories(dir.resolve("dump/shop"));
		try (OutputStream out = Files.newOutputStream(shop.resolve("orders.bson"))) {
			out.write(bson(new Document("_id", 1).append("customer", "x")));
			out.write(bson(new Document("_id", 2).append("customer", "y")));
		}
		BsonFolderImportTask task = new BsonFolderImportTask("restore folder");
		DocWriter item = item(task.getName());
		BsonFolderImportTab tab = BsonFolderImportTab.create(folder, item, connection, task, dir.resolve("dump").toString());
		item.setControl(tab);
		run(tab, task);

		// Both documents in the file are counted as restored by the task's log.
		assertEquals(2, task.getLog().getRestored());
		assertEquals(2, connection.getMongoDatabase("shop").getCollection("orders").countDocuments());
	}

	@Test
	void usersAndRolesExcludeOplogReplayAndTheOplogLimitNeedsReplay() {
		// Nothing is run here: only the enabled states, input validation and the options that
		// apply writes to the task are checked.
		BsonFolderImportTask task = new BsonFolderImportTask("rules");
		DocWriter item = item(task.getName());
		BsonFolderImportTab tab = BsonFolderImportTab.create(folder, item, connection, task, dir.toString());
		Button replay = button(tab, "Replay oplog for point-in-time restore");
		Button limit = button(tab, "Only include oplog entries before the provided Timestamp");
		// The oplog limit starts disabled because replay is unchecked.
		assertFalse(limit.getEnabled());

		// Checking user and role restore disables replay, and unchecking it enables replay again.
		click(tab, "Restore user and role definitions for selected databases");
		assertFalse(replay.getEnabled());
		click(tab, "Restore user and role definitions for selected databases");
		assertTrue(replay.getEnabled());

		click(tab, "Replay oplog for point-in-time restore");
		assertTrue(limit.getEnabled());
		// In the other direction, checking replay disables user and role restore.
		assertFalse(button(tab, "Restore user and role definitions for selected databases").getEnabled());
		click(tab, "Only include oplog entries before the provided Timestamp");
		// The limit's text field is the sibling right after its check box in the same parent.
		Text limitText = (Text) limit.getParent().getChildren()[List.of(limit.getParent().getChildren()).indexOf(limit) + 1];
		// The input validation rejects this value and Run is disabled; the next value is accepted.
		limitText.setText("5:0");
		assertFalse(tab.isInputValid());
		assertFalse(button(tab, "Run").getEnabled());
		limitText.setText("1700000000:3");
		assertTrue(tab.isInputValid());
		click(tab, "Force disable retryable writes by setting writeConcern to 0");
		tab.apply();
		// The write concern option comes first, then replay and its limit.
		assertEquals(List.of(new Option("--writeConcern", "{w:0}"), new Option("--oplogReplay"),
				new Option("--oplogLimit", "1700000000:3")), task.getOptions());

		// Without replay the limit is not passed, though it stays checked
		click(tab, "Replay oplog for point-in-time restore");
		assertFalse(limit.getEnabled());
		tab.apply();
		// Only the write concern option is left.
		assertEquals(List.of(new Option("--writeConcern", "{w:0}")), task.getOptions());
	}
	@Test
	void aRestoreIsListedInTheOperationsPane() throws Exception {
		// A full application window is created so its operations pane exists to list the task; the
		// tab itself stays in the test's own folder.
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		Path shop = Files.createDirectories(dir.resolve("dump/shop"));
		try (OutputStream out = Files.newOutputStream(shop.resolve("orders.bson"))) {
			out.write(bson(new Document("_id", 1)));
		}
		BsonFolderImportTask task = new BsonFolderImportTask("listed restore");
		DocWriter item = item(task.getName());
		BsonFolderImportTab tab = BsonFolderImportTab.create(folder, item, connection, task, dir.resolve("dump").toString());
		item.setControl(tab);
		run(tab, task);
		// The task is listed with the title "Task: " followed by its name and shows as finished.
		assertTrue(window.getOperationsPane().getOperationsView().getTasks().stream()
				.anyMatch(t -> t.getTitle().equals("Task: listed restore") && t.isFinished()));
		window.closeWindow();
	}
}
