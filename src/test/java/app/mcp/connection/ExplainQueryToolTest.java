/*
 * Opens the application window, connects it to an in-process MongoDB server holding three seeded
 * documents, and calls ExplainTool as the MCP server would. The tool reaches the open connection
 * through DefaultConnectionService, which is given the registry, the window's connection selection
 * and the display.
 */
package app.mcp.connection;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.mongo.tools.ExplainTool;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import io.modelcontextprotocol.spec.McpSchema.CallToolRequest;
import io.modelcontextprotocol.spec.McpSchema.TextContent;
import standin.MongoStandIn;

/** The local MCP server's explain_query tool on a connection open in the window. */
class ExplainQueryToolTest {

	@Test
	void aCollectionScanReportsTheDocumentsItExamined() throws Exception {
		Display display = new Display();
		MongoServer server = MongoStandIn.start(0);
		try {
			AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
			window.initialize();
			window.show();
			ConnectionInfo info = ConnectionRegistry.getInstance()
					.addConnection(ConnectionInfo.standalone("X", "127.0.0.1", server.getLocalAddress().getPort()));
			Connection2 connection = window.getConnector().openConnection(info.getId(), true);
			connection.getMongoDatabase("shop").getCollection("orders").insertMany(List.of(
					new Document("s", "A"), new Document("s", "B"), new Document("s", "A")));
			ExplainTool tool = new ExplainTool(
					new DefaultConnectionService(ConnectionRegistry.getInstance(), window.getConnectionSelection(), display));

			// The MCP server calls its tools off the UI thread.
			CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> ((TextContent) tool.call(new CallToolRequest(
					"explain_query", Map.of("connectionId", info.getId().toString(), "database", "shop",
							"collection", "orders", "filter", "{\"s\": \"A\"}"))).content().get(0)).text());
			// While the tool runs on a pool thread, the UI thread keeps dispatching events for up
			// to 20 seconds. If the tool needs the display, waiting here with answer.get() alone
			// would never return.
			long end = System.currentTimeMillis() + 20_000;
			while (!answer.isDone() && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					display.timerExec(20, () -> { });
					display.sleep();
				}
			}
			// Whitespace is removed so the checks ignore formatting. A filter on s with no index
			// is expected to scan all three documents.
			String json = answer.get().replaceAll("\\s", "");
			assertTrue(json.contains("\"totalDocsExamined\":3") && json.contains("COLLSCANexamined3documents"), json);
			window.closeWindow();
		} finally {
			// Cleanup runs even when an assertion fails. Connections close before the server
			// stops, and the display is disposed last.
			ConnectionRegistry.getInstance().closeAll();
			server.shutdownNow();
			display.dispose();
		}
	}
}
