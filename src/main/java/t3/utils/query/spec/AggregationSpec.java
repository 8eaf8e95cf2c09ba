/*
 * Accumulates an aggregation's stages, options, variables and optional connection for one database
 * and collection, held in a namespace key from the same package. put and setLimit edit the
 * pipeline in order, and describe renders it as a one-line shell call. The static applyOptions
 * copies the options that are set, and the variables, onto a driver aggregate.
 */
package t3.utils.query.spec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;

import com.mongodb.AggregationOptions;
import com.mongodb.client.AggregateIterable;

import app.utils.connman.Connection2;

/**
 * An aggregation on a collection: the stages in order, the options and the variables ("let").
 */
public class AggregationSpec {

	private final NamespaceKey namespaceKey;
	private final List<Document> pipeline = new ArrayList<>();
	private AggregationOptions options;
	/**
	 * Applied as "let" only when it is a BSON document.
	 */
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
		// Callers can change the stages through this list directly.
		return pipeline;
	}

	/** Adds a stage at the end. */
	public void put(String stage, Object value) {
		// Each stage is a one-key document; put("$match", filter) adds {"$match": filter}.
		pipeline.add(new Document(stage, value));
	}

	/** Limits the result: replaces a final $limit stage, or adds one. */
	public void setLimit(int limit) {
		// Only a trailing $limit is replaced. [$match, {$limit: 10}] with setLimit(5) becomes
		// [$match, {$limit: 5}], while [{$limit: 10}, $sort] gains a new {$limit: 5} at the end.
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

	/** Same as {@link #getAggregationOptions()}. */
	public AggregationOptions getOptions() {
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

	/** The settings the pipeline executes with besides the options: its variables ("let"); null for none. */
	public BsonValue getExecutionSettings() {
		return variables;
	}

	/**
	 * Applies the options (those set) and the variables (when a document) to an aggregate.
	 */
	public static AggregateIterable<Document> applyOptions(AggregateIterable<Document> aggregate, AggregationOptions options,
			BsonValue variables) {
		// Null options skip every option. Otherwise each option is applied only when set, and a
		// max time of 0 counts as unset.
		if (options != null) {
			if (options.getAllowDiskUse() != null) {
				// Driver setters return the iterable, and the reassigned value is what this method
				// returns, so callers must use the result.
				aggregate = aggregate.allowDiskUse(options.getAllowDiskUse());
			}
			if (options.getBatchSize() != null) {
				aggregate = aggregate.batchSize(options.getBatchSize());
			}
			if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
				aggregate = aggregate.maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
			}
			if (options.getBypassDocumentValidation() != null) {
				aggregate = aggregate.bypassDocumentValidation(options.getBypassDocumentValidation());
			}
			if (options.getCollation() != null) {
				aggregate = aggregate.collation(options.getCollation());
			}
		}
		// Any other BSON value, or null, leaves let unset.
		if (variables instanceof BsonDocument) {
			aggregate = aggregate.let((BsonDocument) variables);
		}
		return aggregate;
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
			// Stages are joined with ", ", giving d.c.aggregate([{"$match": {}}, {"$limit": 5}]).
			text.append(i == 0 ? "" : ", ").append(pipeline.get(i).toJson());
		}
		return text.append("])").toString();
	}
}
