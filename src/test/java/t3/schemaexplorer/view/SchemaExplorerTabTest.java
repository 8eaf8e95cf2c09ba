/*
 * Runs the schema explorer end to end. A MongoServer from MongoStandIn on a free port holds
 * shop.people, a ConnectionRegistry in the temporary directory connects to it, and an AppWindow
 * hosts the SchemaExplorerTab. Each test analyses the collection, then checks the tree, the
 * inspector's SWT labels, JavaFX texts or pixels, and the CSV and Word exports. All of it runs on
 * the SWT UI thread, so waits pump the event loop through await instead of blocking. A repeating
 * timer closes the licence dialogs the inspector opens.
 */
package t3.schemaexplorer.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.schema.analysis.FieldEntry;
import t3.schema.analysis.FieldNode;

/** The schema explorer as the window opens it once the licence check has passed. */
class SchemaExplorerTabTest {

	/**
	 * Holds the registry file and the exported files; JUnit deletes it after each test.
	 */
	@TempDir
	Path dir;

	private MongoServer server;
	/**
	 * previous is the registry that was global before the test. tearDown puts it back so later
	 * tests see it.
	 */
	private ConnectionRegistry registry, previous;
	private Display display;

	/**
	 * Disposing the display first closes the window and its tab while the connections and the
	 * server still exist. The null checks cover a test that failed before setting a field.
	 */
	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
		if (previous != null) {
			ConnectionRegistry.register(previous);
		}
		if (registry != null) {
			registry.closeAll();
		}
		if (server != null) {
			server.shutdownNow();
		}
	}

	private void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// With no event pending, a 20 ms empty timer makes sleep return. The condition is
				// then checked again even when another thread changed it without waking the UI
				// thread.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(done.getAsBoolean(), "timed out");
	}

	private Object get(CompletableFuture<?> future) throws Exception {
		// Waits by pumping events, since the export may finish through work on the UI thread. get
		// then returns the result or rethrows the export's failure.
		await(future::isDone);
		return future.get(1, TimeUnit.SECONDS);
	}

	private static FieldNode field(FieldNode parent, String name) {
		return parent.getDatabase().getFields().stream().filter(f -> f.getName().equals(name)).findFirst().orElseThrow();
	}

	@Test
	void analysesShowsAndExportsTheSchemaOfACollection() throws Exception {
		server = MongoStandIn.start(0);
		// Port 0 lets the server take a free port, and the real one is read back for the
		// connection.
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		// Registered as the global instance so application code that asks
		// ConnectionRegistry.getInstance() uses this test's connections.
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		// 300 people. age is a string when i % 4 == 0, which happens 75 times, and an Int32 the
		// other 225 times. Each person has two tags, 600 array elements in all.
		connection.getClient().getDatabase("shop").getCollection("people").insertMany(IntStream.range(0, 300)
				.mapToObj(i -> new Document("name", "p" + i % 7)
						.append("age", i % 4 == 0 ? (Object) ("x" + i) : (Object) i)
						.append("address", new Document("city", "c" + i % 3).append("zip", i))
						.append("tags", List.of("a", "b" + i % 2))
						.append("joined", new Date(1_700_000_000_000L + i * 86_400_000L))
						.append("active", i % 3 == 0))
				.collect(Collectors.toList()));
		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();

		// Without a licence the inspector's own check refuses each item it is to show: the dialogs are closed.
		List<String> refusals = new ArrayList<>();
		// Every 50 ms, closes any shell whose title ends in "edition required", records its title
		// and schedules itself again for as long as the display lives.
		display.timerExec(50, new Runnable() {
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.getText().endsWith("edition required")).forEach(s -> {
					refusals.add(s.getText());
					s.close();
				});
				display.timerExec(50, this);
			}
		});
		SchemaExplorerTab tab = SchemaExplorerTab.open(window, connection, "shop", "people", true);
		// Selects allDocs so all 300 documents are analysed.
		tab.allDocs.setSelection(true);
		tab.analyze();
		await(() -> tab.getReport() != null);
		assertEquals(300, tab.getReport().getDocsAnalyzed());
		assertTrue(labels(tab).stream().anyMatch(t -> t.startsWith("300 of 300 documents analysed")), labels(tab).toString());

		// Each field with its types and shares in the tree; the date type in the inspector.
		FieldNode root = tab.getReport().root;
		// Fields keep their first-seen order, with _id, added on insert, first.
		assertEquals(List.of("_id", "name", "age", "address", "tags", "joined", "active"),
				root.getDatabase().getFields().stream().map(FieldNode::getName).toList());
		FieldNode age = field(root, "age");
		// Item 2 of the tree is age, after _id and name. Its children are its types with their
		// shares.
		assertEquals("age (100%)", tab.tree.getTree().getItem(2).getText());
		assertEquals(List.of("String (25%)", "Int32 (75%)"), Arrays.stream(tab.tree.getTree().getItem(2).getItems())
				.map(i -> i.getText()).toList());
		// Exactly one refusal: the root item shown after the analysis.
		assertEquals(List.of("Core edition required"), refusals);
		FieldEntry dates = (FieldEntry) field(root, "joined").getTypes().iterator().next();
		tab.inspector.showItem(dates);
		// The Date entry's inspector shows its earliest and latest rows once it has loaded.
		await(() -> labels(tab).contains("Earliest Entry"));
		assertTrue(labels(tab).contains("Latest Entry"), labels(tab).toString());

		// The schema as CSV and as a Word document.
		File csv = dir.resolve("people.csv").toFile();
		assertEquals(csv, get(tab.exportCsv(csv)));
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals("name,global_probability,total_count,kind,field_type,comments", lines.get(0));
		// A field with several types lists them in brackets, quoted because of the comma. A field
		// without a comment ends with an empty column.
		assertTrue(lines.contains("age,1.0,300,field,\"[String,Int32]\","), lines.toString());
		assertTrue(lines.contains("address.city,1.0,300,field,String,"), lines.toString());
		// tags[] counts each element, two per document, hence 600. Nested fields are written with
		// dotted names.
		assertTrue(lines.contains("tags[],1.0,600,array element,String,"), lines.toString());

		// A comment set on the model reaches the Word export.
		age.setComment("Age in years, or a code");
		File docx = dir.resolve("people.docx").toFile();
		assertEquals(docx, get(tab.exportWord(docx)));
		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(docx))) {
			String text = new XWPFWordExtractor(doc).getText();
			assertTrue(text.contains("Schema of shop.people"), text);
			assertTrue(text.contains("The field 'age' occur in 100% of the documents (300 values)."), text);
			// 75 of the 300 age values are strings, which is 25%.
			assertTrue(text.contains("Type String: 25% of the values (75)."), text);
			assertTrue(text.contains("address.city"), text);
			assertTrue(text.contains("Comments: Age in years, or a code"), text);
			assertEquals(2, doc.getAllPictures().size()); // the dates of joined and of the ids by weekday
		}
	}

	@Test
	void aCommentTypedInTheCommentsBoxReachesTheCsv() throws Exception {
		Connection2 connection = connectWith(new Document("age", 41));
		display = new Display();
		AppWindow window = openWindow();
		SchemaExplorerTab tab = SchemaExplorerTab.open(window, connection, "shop", "people", true);
		tab.analyze();
		await(() -> tab.getReport() != null);
		// The field node itself is shown, not one of its types, so the comment belongs to the
		// field.
		tab.inspector.showItem(field(tab.getReport().root, "age"));

		// The user picks the Comments tab (it puts the focus in the box and activates the inspector) and types.
		org.eclipse.swt.widgets.Text comments = multiLineText(tab);
		comments.getShell().forceActive();
		// The comments box sits in a page of a CTabFolder two levels up.
		org.eclipse.swt.custom.CTabFolder folder = (org.eclipse.swt.custom.CTabFolder) comments.getParent().getParent();
		org.eclipse.swt.widgets.Event pick = new org.eclipse.swt.widgets.Event();
		pick.item = Arrays.stream(folder.getItems()).filter(i -> i.getText().equals("Comments")).findFirst().orElseThrow();
		folder.setSelection((org.eclipse.swt.custom.CTabItem) pick.item);
		// setSelection alone sends no Selection event, so the event is sent as a click would send
		// it, with item naming the Comments tab.
		folder.notifyListeners(SWT.Selection, pick);
		while (display.readAndDispatch()) {
			// the activation is handled
		}
		// the focus widget of the shell made active as SWT holds it: the X focus may come late or never
		comments.getShell().forceActive();
		assertEquals(comments, display.getFocusControl());
		// No explicit save follows the typing. The export shows the text has reached the field's
		// comment.
		comments.insert("Age in years");

		File csv = dir.resolve("people.csv").toFile();
		assertEquals(csv, get(tab.exportCsv(csv)));
		// With one document, age is in all of them (1.0) and counted once, and the typed comment
		// fills the last column.
		assertTrue(Files.readAllLines(csv.toPath()).contains("age,1.0,1,field,Int32,Age in years"));
	}

	@Test
	void aChartsHeaderWiderThanTheTabScrollsAtTheOpeningSize() throws Exception {
		Connection2 connection = connectWith(new Document("joined", new Date(1_700_000_000_000L)));
		display = new Display();
		// Clearing the stored sash weights, window bounds and maximized flag makes the window open
		// at its default size, which this test depends on.
		t3.utils.store.AppPreferences.getInstance().getPaneSizes().putWeights("mainWindow.sash", null);
		t3.utils.store.AppPreferences.getInstance().getUiState().putIntArray("mainWindow.bounds", null);
		t3.utils.store.AppPreferences.getInstance().getUiState().setBoolean("mainWindow.maximized", false);
		AppWindow window = openWindow();
		SchemaExplorerTab tab = SchemaExplorerTab.open(window, connection, "shop", "people", true);
		tab.analyze();
		await(() -> tab.getReport() != null);
		tab.inspector.showItem((FieldEntry) field(tab.getReport().root, "joined").getTypes().iterator().next());

		// "Inspecting field 'joined' of type 'Date'" is wider than the Charts page: the page scrolls to its end.
		org.eclipse.swt.custom.ScrolledComposite charts = scrolled(tab);
		await(() -> charts.getContent().getSize().x > charts.getClientArea().width && charts.getHorizontalBar().getVisible());
	}

	@Test
	void thePathStripFollowsTheFieldShownAndTheFirstPageNamesTheCollection() throws Exception {
		Connection2 connection = connectWith(new Document("name", "Ann").append("age", 41));
		display = new Display();
		AppWindow window = openWindow();
		SchemaExplorerTab tab = SchemaExplorerTab.open(window, connection, "shop", "people", true);
		tab.analyze();
		await(() -> tab.getReport() != null);
		// The root node is shown, and its page is titled after the collection.
		tab.inspector.showItem(tab.getReport().root);
		t3.utils.gui.fx.widgets.interop.swt.FxCanvasComposite page = (t3.utils.gui.fx.widgets.interop.swt.FxCanvasComposite) scrolled(tab).getContent();
		// The JavaFX scene is set after the page is created, so both the scene and the header text
		// are waited for.
		await(() -> page.getScene() != null && fxTexts(page.getScene().getRoot()).stream().anyMatch(t -> t.startsWith("Inspecting field")));
		assertTrue(fxTexts(page.getScene().getRoot()).contains("Inspecting field 'people'"), fxTexts(page.getScene().getRoot()).toString());

		// the strip above Charts shows the path of the field shown, without a resize, and again for the next field
		org.eclipse.swt.widgets.Canvas strip = strip(tab);
		tab.inspector.showItem(field(tab.getReport().root, "age"));
		// More than one distinct pixel value means the strip has drawn something; a blank strip is
		// one colour.
		await(() -> pixels(strip).stream().distinct().count() > 1);
		List<Integer> age = pixels(strip);
		tab.inspector.showItem(field(tab.getReport().root, "name"));
		// The path for name must differ from the pixels recorded for age and still not be blank.
		await(() -> !pixels(strip).equals(age) && pixels(strip).stream().distinct().count() > 1);
	}

	/** The texts of the JavaFX labels and texts under the node. */
	private static List<String> fxTexts(javafx.scene.Parent parent) {
		List<String> texts = new ArrayList<>();
		// Walks the nodes depth first. A Labeled that is also a Parent is searched below as well.
		for (javafx.scene.Node n : parent.getChildrenUnmodifiable()) {
			if (n instanceof javafx.scene.control.Labeled l) {
				texts.add(l.getText());
			} else if (n instanceof javafx.scene.text.Text t) {
				texts.add(t.getText());
			}
			if (n instanceof javafx.scene.Parent p) {
				texts.addAll(fxTexts(p));
			}
		}
		return texts;
	}

	/** The canvas of the inspector's path strip. */
	private static org.eclipse.swt.widgets.Canvas strip(Composite parent) {
		for (Control c : parent.getChildren()) {
			// Returns the first FxCanvasComposite, depth first, whose parent is an ItemListPanel,
			// or null if there is none.
			if (c instanceof t3.utils.gui.fx.widgets.interop.swt.FxCanvasComposite s && c.getParent() instanceof field.inspector.view.ItemListPanel) {
				return s;
			} else if (c instanceof Composite composite && strip(composite) != null) {
				return strip(composite);
			}
		}
		return null;
	}

	/**
	 * The pixels the control shows in the window, read from the X server: Control.print allocates the widget's size
	 * again, which queues GTK work above the JavaFX tasks' priority, so polling it keeps the strip from being updated.
	 */
	private static List<Integer> pixels(Control control) {
		// A control not yet laid out has nothing to copy. The empty list counts as not drawn.
		if (control.getSize().x <= 0 || control.getSize().y <= 0) {
			return List.of();
		}
		org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(control.getDisplay(), control.getSize().x, control.getSize().y);
		org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(control);
		// Copies what the control shows on screen into the image at its origin. The GC and the
		// image are disposed once the data is read.
		gc.copyArea(image, 0, 0);
		gc.dispose();
		org.eclipse.swt.graphics.ImageData data = image.getImageData();
		image.dispose();
		List<Integer> pixels = new ArrayList<>();
		// Pixels are kept in row order, so two lists are equal only if every pixel matches.
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				pixels.add(data.getPixel(x, y));
			}
		}
		return pixels;
	}

	private static org.eclipse.swt.custom.ScrolledComposite scrolled(Composite parent) {
		for (Control c : parent.getChildren()) {
			// The Charts page: the first ScrolledComposite, depth first, whose content is an
			// FxCanvasComposite.
			if (c instanceof org.eclipse.swt.custom.ScrolledComposite s && s.getContent() instanceof t3.utils.gui.fx.widgets.interop.swt.FxCanvasComposite) {
				return s;
			} else if (c instanceof Composite composite && scrolled(composite) != null) {
				return scrolled(composite);
			}
		}
		return null;
	}

	private static org.eclipse.swt.widgets.Text multiLineText(Composite parent) {
		for (Control c : parent.getChildren()) {
			// The first multi-line Text, depth first, which in the tab is the comments box.
			if (c instanceof org.eclipse.swt.widgets.Text text && (text.getStyle() & SWT.MULTI) != 0) {
				return text;
			} else if (c instanceof Composite composite && multiLineText(composite) != null) {
				return multiLineText(composite);
			}
		}
		return null;
	}

	/** The texts of the labels in the tab (the inspector's statistics rows among them). */
	private static List<String> labels(Composite parent) {
		List<String> texts = new ArrayList<>();
		// Collects Label texts depth first through every composite of the tab.
		for (Control c : parent.getChildren()) {
			if (c instanceof Label label) {
				texts.add(label.getText());
			} else if (c instanceof Composite composite) {
				texts.addAll(labels(composite));
			}
		}
		return texts;
	}

	/** The stand-in holding this document in shop.people, and a connection to it. */
	private Connection2 connectWith(Document person) throws Exception {
		// Same setup as the first test. It is kept in the fields so tearDown stops the server and
		// restores the registry.
		server = MongoStandIn.start(0);
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", ((InetSocketAddress) server.getLocalAddress()).getPort()));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("shop").getCollection("people").insertOne(person);
		return connection;
	}

	/** The main window as AppStartup builds it after the licence check. */
	private AppWindow openWindow() {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		// Closes licence dialogs every 50 ms as the first test does, without recording them.
		display.timerExec(50, new Runnable() {
			public void run() {
				// the inspector's own licence check refuses the root item shown after the analysis
				Arrays.stream(display.getShells()).filter(s -> s.getText().endsWith("edition required")).forEach(Shell::close);
				display.timerExec(50, this);
			}
		});
		return window;
	}
}
