/*
 * Query that runs a stored list of pipeline stages through the driver's aggregate and can also
 * express them as an aggregate command document for explain.
 */
package app.utils.query.model;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection2;

/**
 * An aggregation pipeline on a collection.
 */
public class AggregateQuery extends RunnableQuery {

	private final List<Document> pipeline;

	public AggregateQuery(Connection2 connection, String database, String collection, List<Document> pipeline) {
		super(connection, database, collection);
		this.pipeline = pipeline;
	}

	public List<Document> getPipeline() {
		return pipeline;
	}

	@Override
	public MongoCursor<Document> openCursor() {
		return getMongoCollection().aggregate(pipeline).iterator();
	}

	@Override
	public Document toCommand() {
		// The aggregate command requires a cursor option, so an empty one is added.
		return new Document("aggregate", getCollection()).append("pipeline", pipeline).append("cursor", new Document());
	}
}
