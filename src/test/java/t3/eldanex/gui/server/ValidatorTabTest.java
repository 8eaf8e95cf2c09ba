/*
 * Saves a validator through ValidatorTab and checks how the server then behaves: under the default
 * strict level an under-age insert is refused, and once the action is switched to index 1 the same
 * kind of document gets in. A second test checks that a collection that does not exist and
 * unparsable JSON each end in an Error: status.
 */
package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;

/** The validator editor: a validator saved with collMod makes the server refuse a document. */
class ValidatorTabTest extends ServerViewsTestBase {

	@Test
	void savedValidatorRefusesDocumentsThatFailIt() {
		MongoCollection<Document> people = connection.getClient().getDatabase("shop").getCollection("people");
		people.insertOne(new Document("name", "Ann").append("age", 30));
		ValidatorTab tab = ValidatorTab.open(window, connection, "shop", "people");
		awaitIdle(tab);
		// A collection without a validator shows as an empty document; whitespace is stripped
		// because the tab may format the JSON.
		assertEquals("{}", tab.validator.getText().replaceAll("\\s", ""));
		assertEquals("strict", tab.level.getText());

		tab.validator.setText("{ \"age\": { \"$gte\": 18 } }");
		tab.save();
		awaitIdle(tab);
		assertEquals("Validator saved", tab.getStatus());

		// Bob at 12 breaks age >= 18 and is refused; Cy at 40 passes, making two stored documents.
		MongoWriteException refused = assertThrows(MongoWriteException.class,
				() -> people.insertOne(new Document("name", "Bob").append("age", 12)));
		assertTrue(refused.getMessage().contains("Document failed validation"), refused.getMessage());
		people.insertOne(new Document("name", "Cy").append("age", 40));

		// Read again, the tab shows what the server keeps; a warning-only action lets the document in.
		ValidatorTab again = ValidatorTab.open(window, connection, "shop", "people");
		awaitIdle(again);
		assertTrue(again.validator.getText().contains("$gte"), again.validator.getText());
		// Only the action changes here; the $gte rule read back from the server is saved again
		// with it.
		again.action.select(1);
		again.save();
		awaitIdle(again);
		people.insertOne(new Document("name", "Dee").append("age", 12));
		// Ann, Cy and Dee make three: Dee gets in despite age 12 because the rule now only warns.
		assertEquals(3, people.countDocuments());
	}

	@Test
	void invalidJsonAndMissingCollectionShowTheError() {
		// Loading the validator of a collection that does not exist already ends in an error
		// status.
		ValidatorTab tab = ValidatorTab.open(window, connection, "shop", "nothing");
		awaitIdle(tab);
		assertTrue(tab.getStatus().startsWith("Error:"), tab.getStatus());
		tab.validator.setText("{ age: ");
		tab.save();
		awaitIdle(tab);
		assertTrue(tab.getStatus().startsWith("Error:"), tab.getStatus());
	}
}
