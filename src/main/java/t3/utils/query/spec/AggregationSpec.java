package t3.utils.query.spec;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;

import com.mongodb.AggregationOptions;

import app.utils.connman.Connection2;

/**
 * An aggregation on a collection: the stages in order, the options and the variables ("let").
 */
public class AggregationSpec {

	private final NamespaceKey namespaceKey;
	private final List<Document> pipeline = new ArrayList<>();
	private AggregationOptions options;
	private BsonValue variables;
	private Connection2 connection;

	private AggregationSpec(NamespaceKey namespaceKey) {
		this.namespaceKey = namespaceKey;
	}

	/** An aggregation without stages on a collection. */
	public static AggregationSpec create(String database, String collection) {
		return new AggregationSpec(NamespaceKey.create(database, collection));
	}

	/** The collection the aggregation runs on. */
	public NamespaceKey getNamespaceKey() {
		return namespaceKey;
	}

	public String getDatabaseName() {
		return namespaceKey.getDatabase();
	}

	public String getCollectionName() {
		return namespaceKey.getCollection();
	}

	/** The stages, each a document with one key, the stage name (the live list). */
	public List<Document> getPipeline() {
		return pipeline;
	}

	/** Adds a stage at the end. */
	public void put(String stage, Object value) {
		pipeline.add(new Document(stage, value));
	}

	/** Limits the result: replaces a final $limit stage, or adds one. */
	public void setLimit(int limit) {
		if (!pipeline.isEmpty() && pipeline.get(pipeline.size() - 1).containsKey("$limit")) {
			pipeline.set(pipeline.size() - 1, new Document("$limit", limit));
		} else {
			put("$limit", limit);
		}
	}

	/** The options; null for the defaults. */
	public AggregationOptions getAggregationOptions() {
		return options;
	}

	public void setOptions(AggregationOptions options) {
		this.options = options;
	}

	/** The variables the stages can use ("let"); null for none. */
	public BsonValue getVariables() {
		return variables;
	}

	public void setVariables(BsonValue variables) {
		this.variables = variables;
	}

	/** The connection the aggregation runs on; null when not given. */
	public Connection2 getConnection() {
		return connection;
	}

	public void setConnection(Connection2 connection) {
		this.connection = connection;
	}

	/** The aggregation as one line of text, for logs. */
	public String describe() {
		StringBuilder text = new StringBuilder().append(getDatabaseName()).append('.').append(getCollectionName()).append(".aggregate([");
		for (int i = 0; i < pipeline.size(); i++) {
			text.append(i == 0 ? "" : ", ").append(pipeline.get(i).toJson());
		}
		return text.append("])").toString();
	}
}
