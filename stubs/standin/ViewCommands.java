/*
 * One instance per backend, held weakly, keeps view definitions in memory and sits in front of the
 * next handler, answering for views and passing everything else on.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiFunction;

import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

/**
 * Stands in for the database server's views, which the in-memory backend lacks: create with
 * viewOn and pipeline keeps a view's definition, collMod changes it, listCollections lists views
 * (type "view" with their options), aggregate on a view runs the view's pipeline on its source
 * first, find and count on a view run as such an aggregate, and drop removes the view. Other
 * commands go on unchanged.
 */
final class ViewCommands {

	private static final Map<UserRoleBackend, ViewCommands> BY_BACKEND = Collections.synchronizedMap(new WeakHashMap<>());

	/** Definitions (viewOn, pipeline) by "db.name". */
	private final Map<String, Document> views = new LinkedHashMap<>();

	static ViewCommands of(UserRoleBackend backend) {
		return BY_BACKEND.computeIfAbsent(backend, b -> new ViewCommands());
	}

	Document handle(String database, String command, Document query, BiFunction<String, Document, Document> next) {
		String key = database + "." + query.get(command);
		switch (command) {
			case "create":
				if (query.get("viewOn") == null) {
					return next.apply(command, query);
				}
				if (views.containsKey(key) || exists(query.get(command), next)) {
					throw new MongoServerError(48, "NamespaceExists", "Collection " + key + " already exists.");
				}
				views.put(key, definition(query));
				return new Document("ok", 1.0);
			case "collMod":
				if (!views.containsKey(key)) {
					return next.apply(command, query);
				}
				views.put(key, definition(query));
				return new Document("ok", 1.0);
			case "drop":
				if (views.remove(key) != null) {
					return new Document("ok", 1.0);
				}
				return next.apply(command, query);
			case "aggregate":
				Document view = views.get(key);
				if (view == null) {
					return next.apply(command, query);
				}
				Document onSource = new Document(query);
				// The rewritten query goes straight to the next handler, so a view defined on
				// another view never runs that view's pipeline, unlike MongoDB.
				onSource.put("aggregate", view.get("viewOn"));
				List<Object> pipeline = new ArrayList<>((List<?>) view.get("pipeline"));
				pipeline.addAll((List<?>) query.get("pipeline"));
				onSource.put("pipeline", pipeline);
				return next.apply(command, onSource);
			case "find", "count":
				if (!views.containsKey(key)) {
					return next.apply(command, query);
				}
				// the view's pipeline (see aggregate), then the query's filter, sort, skip, limit and projection
				List<Document> stages = new ArrayList<>();
				Object[] parts = { "$match", query.get("find".equals(command) ? "filter" : "query"), "$sort", query.get("sort"), "$skip", query.get("skip"),
						"$limit", query.get("limit") instanceof Number n ? Math.abs(n.longValue()) : null, "$project", query.get("projection"), "$count", "find".equals(command) ? null : "n" };
				for (int i = 0; i < parts.length; i += 2) {
					if (parts[i + 1] != null && !(parts[i + 1] instanceof Document d && d.isEmpty()) && !(parts[i + 1] instanceof Number n && n.longValue() == 0)) {
						stages.add(new Document((String) parts[i], parts[i + 1]));
					}
				}
				Document reply = handle(database, "aggregate", new Document("aggregate", query.get(command)).append("pipeline", stages).append("cursor", new Document()), next);
				if ("find".equals(command)) {
					return reply;
				}
				List<?> counted = (List<?>) ((Document) reply.get("cursor")).get("firstBatch");
				return new Document("n", counted.isEmpty() ? 0 : ((Document) counted.get(0)).get("n")).append("ok", 1.0);
			case "listCollections":
				return listCollections(database, query, next.apply(command, query));
			default:
				return next.apply(command, query);
		}
	}

	/** Whether the backend holds a collection of the name. */
	@SuppressWarnings("unchecked")
	private static boolean exists(Object name, BiFunction<String, Document, Document> next) {
		Document cursor = (Document) next.apply("listCollections", new Document("listCollections", 1)).get("cursor");
		return ((List<Document>) cursor.get("firstBatch")).stream().anyMatch(c -> name.equals(c.get("name")));
	}

	private static Document definition(Document query) {
		Object pipeline = query.get("pipeline");
		return new Document("viewOn", query.get("viewOn")).append("pipeline", pipeline == null ? List.of() : pipeline);
	}

	/** Adds the views of the database; a filter's name (when given) keeps only what it names. */
	@SuppressWarnings("unchecked")
	private Document listCollections(String database, Document query, Document reply) {
		Document cursor = (Document) reply.get("cursor");
		if (cursor == null) {
			return reply;
		}
		Object name = query.get("filter") instanceof Document filter ? filter.get("name") : null;
		List<Document> batch = new ArrayList<>((List<Document>) cursor.get("firstBatch"));
		// Only the filter's name is honoured here, and other filter fields such as type are
		// ignored, unlike MongoDB.
		batch.removeIf(entry -> name != null && !name.equals(entry.get("name")));
		views.forEach((key, definition) -> {
			String viewName = key.substring(key.indexOf('.') + 1);
			if (key.startsWith(database + ".") && (name == null || name.equals(viewName))) {
				batch.add(new Document("name", viewName).append("type", "view")
						.append("options", new Document(definition)).append("info", new Document("readOnly", true)));
			}
		});
		cursor.put("firstBatch", batch);
		return reply;
	}
}
