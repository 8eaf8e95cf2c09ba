/*
 * Stateless helper: looks up collections through a Connection2 and normalises error text. Every
 * call works only on its arguments.
 */
package app.utils.docsview;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;

/**
 * Gives the document views' background tasks access to the server: the collections they read and
 * write, and error messages fit to show.
 */
public class ConnectionHelper {

	/** Returns the collection {@code collectionName} of database {@code databaseName}. */
	public MongoCollection<Document> getCollection(Connection2 connection, String databaseName, String collectionName) {
		// The database and collection handles are looked up on each call; nothing is cached here.
		return connection.getMongoDatabase(databaseName).getCollection(collectionName);
	}

	/** Turns a server error message into the text shown to the user. */
	public String formatError(String message) {
		// null, empty and whitespace-only messages all give the fallback text. Any other message
		// is only trimmed: "  timeout \n" becomes "timeout".
		if (message == null || message.isBlank()) {
			return "Unknown error";
		}
		return message.trim();
	}
}
