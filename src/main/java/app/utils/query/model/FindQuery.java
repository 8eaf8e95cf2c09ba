/*
 * Find query whose optional parts are applied only when present, both to the driver's FindIterable
 * and to the equivalent find command document. find and toCommand follow the same rules, so the
 * command that explain sees matches what openCursor runs: a null filter becomes an empty document
 * that matches everything, while null or empty projection and sort, and null skip and limit, are
 * left out.
 */
package app.utils.query.model;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection2;

/**
 * A find: filter, projection, sort, skip and limit (null or empty when not given).
 */
public class FindQuery extends RunnableQuery {

	private final Document filter;

	private final Document projection;

	private final Document sort;

	private final Integer skip;

	private final Integer limit;

	public FindQuery(Connection2 connection, String database, String collection, Document filter, Document projection,
			Document sort, Integer skip, Integer limit) {
		super(connection, database, collection);
		this.filter = filter;
		this.projection = projection;
		this.sort = sort;
		this.skip = skip;
		this.limit = limit;
	}

	public Document getFilter() {
		return filter;
	}

	public Document getProjection() {
		return projection;
	}

	public Document getSort() {
		return sort;
	}

	public Integer getSkip() {
		return skip;
	}

	public Integer getLimit() {
		return limit;
	}

	/** The find as the driver runs it. */
	public FindIterable<Document> find() {
		// Each call builds a new FindIterable; the driver sends nothing until it is iterated.
		FindIterable<Document> find = getMongoCollection().find(filter != null ? filter : new Document());
		if (projection != null && !projection.isEmpty()) {
			find.projection(projection);
		}
		if (sort != null && !sort.isEmpty()) {
			find.sort(sort);
		}
		if (skip != null) {
			find.skip(skip);
		}
		if (limit != null) {
			find.limit(limit);
		}
		return find;
	}

	@Override
	public MongoCursor<Document> openCursor() {
		return find().iterator();
	}

	@Override
	public Document toCommand() {
		// Any change to these rules must also be made in find, or explain would describe a
		// different query.
		Document command = new Document("find", getCollection()).append("filter",
				filter != null ? filter : new Document());
		if (projection != null && !projection.isEmpty()) {
			command.append("projection", projection);
		}
		if (sort != null && !sort.isEmpty()) {
			command.append("sort", sort);
		}
		if (skip != null) {
			command.append("skip", skip);
		}
		if (limit != null) {
			command.append("limit", limit);
		}
		return command;
	}
}
