package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * The Class InsertDocumentTask.
 */
class InsertDocumentTask extends BaseDatabaseTask {

	/** The owner. */
	final ConnectionHelper owner;

	/** The connection. */
	final Connection2 connection;

	/** The database name. */
	final String databaseName;

	/** The collection name. */
	final String collectionName;

	/** The document. */
	final Document document;

	/**
	 * Instantiates a new insert document task.
	 *
	 * @param factory the factory
	 * @param connection the connection
	 * @param databaseName the database name
	 * @param collectionName the collection name
	 * @param document the document
	 */
	InsertDocumentTask(ConnectionHelper factory, final Connection2 connection, final String databaseName,
			final String collectionName, final Document document) {

		// The same helper serves the base class and supplies the collection in execute.
		super(factory);
		this.owner = factory;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.document = document;
	}

	/**
	 * Execute.
	 */
	@Override public void execute() {

		final MongoCollection<Document> collection = owner.getCollection(connection, databaseName, collectionName);
		// Runs on whichever thread calls execute; a MongoException from insertOne is not caught
		// here and reaches the caller.
		collection.insertOne(document);
	}
}
