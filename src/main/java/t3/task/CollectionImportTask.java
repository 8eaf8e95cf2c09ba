package t3.task;

import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import app.task.ui.AppAction;
import app.utils.connman.Connection2;

/**
 * Copies the documents of one collection into another, possibly on another server.
 */
public class CollectionImportTask extends ImportTask {

	private UUID sourceConnectionId;

	private String sourceDatabase;

	private String sourceCollection;

	public CollectionImportTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.COLLECTION_IMPORT;
	}

	public UUID getSourceConnectionId() {
		return sourceConnectionId;
	}

	public void setSourceConnectionId(UUID sourceConnectionId) {
		this.sourceConnectionId = sourceConnectionId;
	}

	/** The open source connection, or null when it is not open. */
	public Connection2 getSourceConnection() {
		return app.utils.connman.ConnectionRegistry.getInstance().getConnection(sourceConnectionId);
	}

	public String getSourceDatabase() {
		return sourceDatabase;
	}

	public void setSourceDatabase(String sourceDatabase) {
		this.sourceDatabase = sourceDatabase;
	}

	public String getSourceCollection() {
		return sourceCollection;
	}

	public void setSourceCollection(String sourceCollection) {
		this.sourceCollection = sourceCollection;
	}

	@Override
	protected void execute() throws Exception {
		if (sourceConnectionId == null) {
			throw new IllegalStateException("No source connection selected");
		}
		if (isBlank(sourceDatabase) || isBlank(sourceCollection)) {
			throw new IllegalStateException("No source collection selected");
		}
		var target = openTargetCollection();
		Connection2 source = ImportDestination.connect(sourceConnectionId);
		var from = source.getMongoDatabase(sourceDatabase).getCollection(sourceCollection);
		if (from.getNamespace().equals(target.getNamespace()) && source.getId().equals(getDestination().getConnectionId())) {
			throw new IllegalStateException("The source and the target are the same collection");
		}
		try (MongoCursor<Document> cursor = from.find().iterator()) {
			writeDocuments(target, cursor);
		}
	}
}
