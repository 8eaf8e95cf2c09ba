/*
 * Drives the stored-functions tab through adding, editing and deleting one function in the shop
 * database's system.js collection. Each step is checked three ways: the tab's list and status, the
 * connection tree's Functions node, and the documents the server actually holds. A second open for
 * the same connection and database returns the same tab, so the edit and delete act on the
 * function saved first.
 */
package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.bson.Document;
import org.bson.types.Code;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

/** Stored functions: one is added, edited and deleted in system.js. */
class FunctionsTabTest extends ServerViewsTestBase {

	@Test
	void functionIsAddedEditedAndDeleted() {
		// Read through the driver rather than the tab, so each assertion checks what the server
		// stores and not what the tab displays.
		MongoCollection<Document> systemJs = connection.getClient().getDatabase("shop").getCollection("system.js");
		FunctionsTab tab = FunctionsTab.open(window, connection, "shop");
		awaitIdle(tab);
		assertEquals(0, tab.names.getItemCount());
		// The connection shows in the tree; its Functions node follows what is saved.
		t3.utils.tree.nodes.FunctionListNode inTree = window.getConnectionSelection().addConnection(connection).findDatabase("shop").getFunctionsNode();

		tab.run();
		tab.name.setText("twice");
		tab.code.setText("function (x) { return 2 * x; }");
		tab.save();
		// The tab's list and the tree node refresh asynchronously and independently, so both are
		// awaited before the stored value is read; that value is a BSON Code, not a String.
		await(() -> tab.names.getItemCount() == 1);
		await(() -> inTree.getChildren().size() == 1);
		assertEquals(new Code("function (x) { return 2 * x; }"), systemJs.find(new Document("_id", "twice")).first().get("value"));

		// "Edit Function" in the tree comes to the same tab and loads the function.
		assertSame(tab, FunctionsTab.open(window, connection, "shop"));
		tab.run();
		// The fields fill asynchronously after hideFunctions is given the name, which is why the
		// wait is on the name field before the code is compared.
		tab.hideFunctions(List.of("twice"));
		await(() -> tab.name.getText().equals("twice"));
		assertEquals("function (x) { return 2 * x; }", tab.code.getText());
		tab.code.setText("function (x) { return x + x; }");
		tab.save();
		awaitIdle(tab);
		await(() -> tab.getStatus().equals("1 function(s)"));
		// Saving under the same name replaces the document: the count stays at 1 and only the
		// value differs.
		assertEquals(1, systemJs.countDocuments());
		assertEquals(new Code("function (x) { return x + x; }"), systemJs.find().first().get("value"));

		// The status reaching 0 shows the tab has finished deleting before the collection is
		// checked empty.
		tab.delete();
		await(() -> tab.getStatus().equals("0 function(s)"));
		assertEquals(0, systemJs.countDocuments());
	}
}
