/*
 * Builds an ExplainView in a bare tab folder, runs an executionStats explain of a filtered find on
 * an in-process MongoDB server, and waits through the event loop until the View JSON tool item is
 * enabled. Private fields are then read by reflection to check the parsed stages and the
 * horizontal order of the drawn cells. It also checks that View JSON opens exactly one window, and
 * that an explain on an unindexed field gives a collection scan.
 */
package t3.utils.explain.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mongodb.ExplainVerbosity;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.IndexOptions;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.connman.version.ServerVersion;
import t3.utils.explain.ExecutionPlan;
import t3.utils.explain.PlanStage;
import t3.utils.query.model.NamespaceKey;

/** The explain tab: a find explained on the stand-in, drawn as the plan's stages. */
class ExplainViewTest {

	private MongoServer server;
	private MongoClient client;
	private Display display;

	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
		if (client != null) {
			client.close();
		}
		if (server != null) {
			server.shutdownNow();
		}
	}

	/**
	 * Pumps events until the condition holds or 20 seconds pass. When no event is pending, a 20 ms
	 * no-op timer is queued first so that sleep wakes up and the condition is checked again even
	 * if nothing else posts an event.
	 */
	private void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(done.getAsBoolean(), "timed out");
	}

	/**
	 * Depth-first search through nested composites for a tool item with this text; returns null if
	 * none exists. On a hit inside a composite, the recursive search runs twice.
	 */
	private static ToolItem item(Composite c, String text) {
		for (Control child : c.getChildren()) {
			if (child instanceof ToolBar bar) {
				for (ToolItem i : bar.getItems()) {
					if (text.equals(i.getText())) {
						return i;
					}
				}
			} else if (child instanceof Composite inner && item(inner, text) != null) {
				return item(inner, text);
			}
		}
		return null;
	}

	@Test
	@SuppressWarnings("unchecked")
	void explainsAFindWithItsIndexAndStatistics() throws Exception {
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		client = MongoClients.create("mongodb://127.0.0.1:" + port);
		var orders = client.getDatabase("shop").getCollection("orders");
		orders.insertMany(List.of(new Document("qty", 5), new Document("qty", 15), new Document("qty", 25)));
		orders.createIndex(new Document("qty", 1), new IndexOptions().name("qty_1"));
		// The connection is built directly around the test's client with version 7.0, without the
		// registry; the third argument is null.
		Connection2 connection = new Connection2(ConnectionInfo.standalone("A", "127.0.0.1", port), client, null, ServerVersion.of(7, 0));

		display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		CTabItem tab = new CTabItem(folder, SWT.NONE);
		// The view is set as the tab's control and the tab is selected, so it is shown and laid
		// out.
		ExplainView view = new ExplainView(folder, TabType.COLLECTION_TAB_BASE);
		tab.setControl(view);
		folder.setSelection(tab);
		shell.open();

		view.runPlan(NamespaceKey.of(connection, "shop", "orders").withFilter(Document.parse("{qty: {$gt: 10}}"), null),
				ExplainVerbosity.EXECUTION_STATS);
		// View JSON turns enabled only once a plan is loaded, so it serves as the sign that the
		// explain finished.
		await(() -> item(view, "View JSON") != null && item(view, "View JSON").getEnabled());

		// treeView is private; it holds the PlanPresenter whose plan and drawn stages are checked.
		java.lang.reflect.Field presenter = ExplainView.class.getDeclaredField("treeView");
		presenter.setAccessible(true);
		ExecutionPlan plan = ((PlanPresenter) presenter.get(view)).getPlan();
		PlanStage root = plan.getRootStage();
		assertEquals("FETCH", root.getRawDocument().getString("stage"));
		assertEquals("IXSCAN", root.getChildren().get(0).getRawDocument().getString("stage"));
		// The filter qty > 10 matches 15 and 25, so the root returns 2.
		assertEquals(2, root.getNReturned());
		assertTrue(((PlanPresenter) presenter.get(view)).getStages() != null);
		// The diagram reads left to right: the result, the count of the documents it gets, the root stage.
		java.lang.reflect.Field drawn = StageSequence.class.getDeclaredField("stages");
		drawn.setAccessible(true);
		List<Cell> cells = (List<Cell>) drawn.get(((PlanPresenter) presenter.get(view)).getStages());
		// Cells 0, 3 and 2 are the result, the document count and the root stage. The assertion
		// checks that each one ends at or before the next begins, and the failure message lists
		// the coordinates.
		Cell result = cells.get(0), count = cells.get(3), rootStage = cells.get(2);
		assertTrue(result.getRight() <= count.getX() && count.getRight() <= rootStage.getX(),
				List.of(result.getX(), result.getRight(), count.getX(), count.getRight(), rootStage.getX()).toString());
		// View JSON opens the plan's JSON behind the licence check (without a licence, its notice)
		List<String> opened = new java.util.ArrayList<>();
		// Queued before the click so it also runs inside any modal event loop the click starts;
		// after 300 ms it records and closes every other visible shell.
		display.timerExec(300, () -> java.util.Arrays.stream(display.getShells()).filter(s -> s != shell && s.isVisible()).forEach(s -> {
			opened.add(s.getText());
			s.close();
		}));
		item(view, "View JSON").notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		// Exactly one window opened, whichever one it was.
		assertEquals(1, opened.size());

		// Without an index on the filtered field the server scans the collection.
		ExecutionPlan scan = NamespaceKey.of(connection, "shop", "orders").withFilter(Document.parse("{x: 1}"), null)
				.explain(ExplainVerbosity.EXECUTION_STATS);
		assertEquals("COLLSCAN", scan.getRootStage().getRawDocument().getString("stage"));
		// docsExamined 3 is every document in the collection.
		assertEquals(3, scan.getRootStage().getRawDocument().getInteger("docsExamined"));
	}
}
