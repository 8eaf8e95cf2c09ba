package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bson.BsonString;
import org.bson.Document;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationStrength;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;

/** The aggregation editor: stages built in the editor and run on the server, and its collation and shell-script rules. */
class AggregationControllerTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private Display display;

	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
		if (registry != null) {
			registry.closeAll();
		}
		if (server != null) {
			server.shutdownNow();
		}
	}

	private static <T> List<T> find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite c) {
			for (Control child : c.getChildren()) {
				find(child, type, found);
			}
		}
		return found;
	}

	/** Types an operator and a body into the stage editor, as the user does. */
	private static void edit(Combo operator, StyledText body, String op, String spec) {
		operator.setText(op);
		body.setText(spec);
	}

	/** Runs the pipeline and waits until the results tab shows its result. */
	private String run(AggregationController editor, StyledText results) {
		editor.runPipeline();
		long end = System.currentTimeMillis() + 20_000;
		while (!results.getText().startsWith("// Pipeline results") && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		return results.getText();
	}

	@Test
	void stagesBuiltInTheEditorRunOnTheServer() throws Exception {
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("city", "A").append("n", 1), new Document("city", "A").append("n", 3),
				new Document("city", "A").append("n", 4), new Document("city", "B").append("n", 2)));

		display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(900, 700);
		AggregationController editor = new AggregationController(shell, connection, "shop", "orders");
		shell.open();
		Combo operator = find(editor, Combo.class, new ArrayList<>()).stream()
				.filter(c -> c.getItemCount() == AggregationController.STAGE_OPERATORS.length).findFirst().orElseThrow();
		StyledText body = find(editor, StyledText.class, new ArrayList<>()).stream()
				.filter(t -> t.getEditable()).findFirst().orElseThrow();
		StyledText results = (StyledText) find(editor, CTabFolder.class, new ArrayList<>()).get(0).getItem(0).getControl();

		// The new editor opens with one $match stage; two more are inserted after it and edited.
		edit(operator, body, "$match", "{ n: { $gte: 2 } }");
		editor.insertStage(2, true);
		edit(operator, body, "group", "{ _id: \"$city\", total: { $sum: \"$n\" } }");
		editor.insertStage(3, true);
		edit(operator, body, "$sort", "{ _id: 1 }");
		editor.selectStage(0);
		assertEquals(List.of("$match", "$group", "$sort"), editor.stages.stream().map(StageEntry::getOperator).toList());
		assertEquals(List.of(1, 2, 3), editor.stages.stream().map(StageEntry::getStageNum).toList());
		assertTrue(editor.hasUnsavedChanges());

		String shown = run(editor, results);
		assertTrue(shown.contains("\"total\": 7"), shown);
		assertTrue(shown.contains("\"total\": 2"), shown);
		assertTrue(shown.indexOf("\"A\"") < shown.indexOf("\"B\""), shown);

		// A disabled stage is left out of the run.
		editor.setStageEnabled(editor.stages.get(0), false);
		shown = run(editor, results);
		assertTrue(shown.contains("\"total\": 8"), shown);
		assertFalse(shown.contains("\"total\": 7"), shown);
	}

	@Test
	void collationAndScriptRules() {
		assertNull(AggregationController.toCollation(null));
		assertNull(AggregationController.toCollation(new Document()));
		Collation collation = AggregationController.toCollation(Document.parse(
				"{locale: 'fr', strength: 2, caseFirst: 'upper', numericOrdering: true, backwards: false}"));
		assertEquals("fr", collation.getLocale());
		assertEquals(CollationStrength.SECONDARY, collation.getStrength());
		assertEquals(CollationCaseFirst.UPPER, collation.getCaseFirst());
		assertEquals(Boolean.TRUE, collation.getNumericOrdering());
		assertEquals(Boolean.FALSE, collation.getBackwards());

		List<StageEntry> stages = List.of(
				StageEntry.create(1, "$match", "{ n: 1 }", false, true, false),
				StageEntry.create(2, "$sort", "{\n  n:  -1\n}", false, false, false),
				StageEntry.create(3, "$limit", "5", false, true, false));
		Map<String, Object> extras = new LinkedHashMap<>();
		extras.put("allowDiskUse", true);
		extras.put("hint", new BsonString("n_1"));
		String script = AggregationController.toScript(new PipelineDraft("my\"orders", stages, extras));
		assertTrue(script.startsWith("db.getCollection(\"my\\\"orders\").aggregate(\n"), script);
		assertTrue(script.contains("// Stage 2 - excluded: $sort { n: -1 }"), script);
		assertFalse(script.contains("{ $sort"), script);
		assertTrue(script.indexOf("{ $match: { n: 1 } }") < script.indexOf("{ $limit: 5 }"), script);
		assertTrue(script.endsWith("    {\n        allowDiskUse: true,\n        hint: \"n_1\"\n    }\n);\n"), script);
	}
}
