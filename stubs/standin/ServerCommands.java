/*
 * Routes each command either to its own handling here or through next to the in-memory backend. It
 * handles validation, currentOp, profiling, mapReduce and system.js writes, and of keeps one
 * instance per backend so that this state lasts between calls.
 */
package standin;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * Part of the database server stand-in ({@link UserRoleBackend}): the server commands the
 * in-memory backend lacks, done on its own data. collMod keeps a collection's validator, level and
 * action, listCollections shows them and insert refuses documents that fail the validator;
 * currentOp lists the operations in progress (the stand-in runs one command at a time, so that is
 * the currentOp itself) filtered as asked; serverStatus adds the opcounters of the commands
 * passed through here; mapReduce runs on its data ({@link MapReduceCommand}); profile sets a database's profiling level, and while it
 * is on find, insert, update, delete, aggregate and count are written to system.profile. Inserts,
 * replacing updates and deletes in system.js (stored functions), which the backend refuses as a
 * system collection, are done here.
 */
class ServerCommands {

	private static final Map<UserRoleBackend, ServerCommands> BY_BACKEND = Collections.synchronizedMap(new WeakHashMap<>());
	private static final Set<String> CURRENT_OP_OPTIONS = Set.of("currentOp", "$all", "$ownOps", "$db", "lsid",
			"$clusterTime", "$readPreference", "apiVersion", "apiStrict", "apiDeprecationErrors", "comment");
	private static final AtomicInteger OP_IDS = new AtomicInteger();
	private static final Map<String, String> OPCOUNTERS = Map.of("find", "query", "insert", "insert", "update", "update",
			"delete", "delete");

	private final UserRoleBackend backend;
	/** Validation settings (validator, validationLevel, validationAction) by "db.collection". */
	private final Map<String, Document> validation = new HashMap<>();
	/** Operations handled so far, by opcounters name. */
	private final Map<String, Long> opcounters = new HashMap<>(Map.of("insert", 0L, "query", 0L, "update", 0L, "delete", 0L,
			"getmore", 0L, "command", 0L));
	/** Profiling levels by database. */
	private final Map<String, Integer> profiling = new HashMap<>();

	private ServerCommands(UserRoleBackend backend) {
		this.backend = backend;
	}

	static ServerCommands of(UserRoleBackend backend) {
		return BY_BACKEND.computeIfAbsent(backend, ServerCommands::new);
	}

	/**
	 * Answers a command; {@code next} runs a command in the in-memory backend as it would without
	 * this class.
	 */
	Document handle(Channel channel, String database, String command, Document query,
			BiFunction<String, Document, Document> next) {
		switch (command) {
			case "collMod":
				return collMod(database, query);
			case "listCollections":
				return listCollections(database, query, next);
			case "currentOp":
				return currentOp(channel, query);
			case "profile":
				return profile(database, query);
			case "mapReduce":
				return MapReduceCommand.run(query, name -> collection(database, name));
			case "serverStatus":
				// Only commands that reach the default branch are counted. So collMod,
				// listCollections, currentOp, profile, mapReduce and serverStatus itself never
				// show in opcounters, whereas MongoDB counts every command.
				return next.apply(command, query).append("opcounters", new Document(opcounters));
			default:
				// A getMore lands under command here, since OPCOUNTERS has no entry for it, while
				// MongoDB counts it under getmore.
				opcounters.merge(OPCOUNTERS.getOrDefault(command, "command"), 1L, Long::sum);
				long start = System.nanoTime();
				Document reply = write(database, command, query, next);
				profileOperation(channel, database, command, query, (System.nanoTime() - start) / 1_000_000);
				return reply;
		}
	}

	private Document write(String database, String command, Document query, BiFunction<String, Document, Document> next) {
		String collection = String.valueOf(query.get(command));
		if ("insert".equals(command)) {
			if (collection.startsWith("system.js")) {
				@SuppressWarnings("unchecked")
				List<Document> documents = (List<Document>) query.get("documents");
				collection(database, collection).insertDocuments(documents, true);
				return new Document("n", documents.size()).append("ok", 1.0);
			}
			return insertValidated(database, collection, query, next);
		}
		if ("update".equals(command) && collection.equals("system.js")) {
			return replaceStoredFunctions(database, query);
		}
		if ("delete".equals(command) && collection.equals("system.js")) {
			int n = 0;
			@SuppressWarnings("unchecked")
			List<Document> deletes = (List<Document>) query.get("deletes");
			for (Document delete : deletes) {
				n += collection(database, collection).deleteDocuments((Document) delete.get("q"), ((Number) delete.get("limit")).intValue());
			}
			return new Document("n", n).append("ok", 1.0);
		}
		return next.apply(command, query);
	}

	private MongoCollection<?> collection(String database, String name) {
		MongoDatabase db = backend.resolveDatabase(database);
		MongoCollection<?> collection = db.resolveCollection(name, false);
		return collection != null ? collection : db.createCollectionOrThrowIfExists(name);
	}

	private Document collMod(String database, Document query) {
		String name = (String) query.get("collMod");
		if (backend.resolveDatabase(database).resolveCollection(name, false) == null) {
			throw new MongoServerError(26, "NamespaceNotFound", "ns does not exist: " + database + "." + name);
		}
		Document settings = validation.computeIfAbsent(database + "." + name,
				k -> new Document("validator", new Document()).append("validationLevel", "strict").append("validationAction", "error"));
		// Other collMod options are silently ignored and these three values are stored unchecked,
		// whereas MongoDB rejects unknown options and invalid level or action values.
		for (String key : List.of("validator", "validationLevel", "validationAction")) {
			if (query.containsKey(key)) {
				settings.put(key, query.get(key));
			}
		}
		return new Document("ok", 1.0);
	}

	private Document listCollections(String database, Document query, BiFunction<String, Document, Document> next) {
		Document reply = next.apply("listCollections", query);
		Document cursor = (Document) reply.get("cursor");
		@SuppressWarnings("unchecked")
		List<Document> batch = cursor == null ? List.of() : (List<Document>) cursor.get("firstBatch");
		for (Document entry : batch) {
			Document settings = validation.get(database + "." + entry.get("name"));
			if (settings != null) {
				Document options = entry.get("options") instanceof Document o ? o : new Document();
				options.putAll(settings);
				entry.put("options", options);
			}
		}
		return reply;
	}

	/** Inserts the documents in order up to the first that fails the collection's validator. */
	private Document insertValidated(String database, String collection, Document query,
			BiFunction<String, Document, Document> next) {
		Document settings = validation.get(database + "." + collection);
		@SuppressWarnings("unchecked")
		List<Document> documents = (List<Document>) query.get("documents");
		if (settings == null || "off".equals(settings.get("validationLevel")) || !"error".equals(settings.get("validationAction"))
				|| documents == null) {
			return next.apply("insert", query);
		}
		Document validator = (Document) settings.get("validator");
		// Insertion always stops at the first failing document, even when ordered is false, where
		// MongoDB would go on to insert the valid documents after it; updates are never checked
		// against the validator.
		int failed = -1;
		for (int i = 0; i < documents.size() && failed < 0; i++) {
			if (!new DefaultQueryMatcher().matches(documents.get(i), validator)) {
				failed = i;
			}
		}
		if (failed < 0) {
			return next.apply("insert", query);
		}
		Document reply = new Document("n", 0).append("ok", 1.0);
		if (failed > 0) {
			Document prefix = query.cloneDeeply();
			prefix.put("documents", new ArrayList<>(documents.subList(0, failed)));
			reply = next.apply("insert", prefix);
		}
		List<Document> errors = new ArrayList<>();
		errors.add(new Document("index", failed).append("code", 121).append("codeName", "DocumentValidationFailure")
				.append("errmsg", "Document failed validation"));
		reply.put("writeErrors", errors);
		return reply;
	}

	/** Replacing updates (with upsert) of stored functions. */
	private Document replaceStoredFunctions(String database, Document query) {
		MongoCollection<?> collection = collection(database, "system.js");
		int matched = 0;
		List<Document> upserted = new ArrayList<>();
		@SuppressWarnings("unchecked")
		List<Document> updates = (List<Document>) query.get("updates");
		for (Document update : updates) {
			Document replacement = (Document) update.get("u");
			if (replacement.keySet().stream().anyMatch(k -> k.startsWith("$"))) {
				throw new MongoServerError(10156, "cannot update system collection");
			}
			List<Document> found = new ArrayList<>();
			collection.handleQuery((Document) update.get("q")).forEach(found::add);
			if (!found.isEmpty()) {
				Document old = found.get(0);
				collection.removeDocument(old);
				Document copy = replacement.clone();
				copy.put("_id", old.get("_id"));
				collection.insertDocuments(List.of(copy), true);
				matched++;
			} else if (Boolean.TRUE.equals(update.get("upsert"))) {
				Document copy = replacement.clone();
				if (!copy.containsKey("_id")) {
					copy.put("_id", ((Document) update.get("q")).get("_id"));
				}
				collection.insertDocuments(List.of(copy), true);
				upserted.add(new Document("index", upserted.size()).append("_id", copy.get("_id")));
			}
		}
		Document reply = new Document("n", matched + upserted.size()).append("nModified", matched).append("ok", 1.0);
		if (!upserted.isEmpty()) {
			reply.put("upserted", upserted);
		}
		return reply;
	}

	private Document currentOp(Channel channel, Document query) {
		Document command = new Document();
		Document filter = new Document();
		query.forEach((key, value) -> (CURRENT_OP_OPTIONS.contains(key) ? command : filter).put(key, value));
		SocketAddress client = channel == null ? null : channel.remoteAddress();
		Document own = new Document("type", "op").append("opid", OP_IDS.incrementAndGet()).append("active", true)
				.append("op", "command").append("ns", "admin.$cmd").append("command", command)
				.append("client", String.valueOf(client)).append("desc", "conn" + (channel == null ? 0 : channel.id().asShortText()))
				.append("secs_running", 0L).append("microsecs_running", 0L);
		List<Document> inprog = new ArrayList<>();
		if (new DefaultQueryMatcher().matches(own, filter)) {
			inprog.add(own);
		}
		return new Document("inprog", inprog).append("ok", 1.0);
	}

	private Document profile(String database, Document query) {
		int level = ((Number) query.get("profile")).intValue();
		Integer was = profiling.getOrDefault(database, 0);
		if (level < -1 || level > 2) {
			throw new MongoServerError(2, "BadValue", "Invalid profiling level: " + level);
		}
		if (level >= 0) {
			profiling.put(database, level);
			if (level > 0) {
				collection(database, "system.profile");
			}
		}
		// slowms and sampleRate are fixed here and any slowms, sampleRate or filter passed in is
		// ignored, unlike MongoDB, which sets and reports them.
		return new Document("was", was).append("slowms", 100).append("sampleRate", 1.0).append("ok", 1.0);
	}

	/** Writes an operation to the database's system.profile when its profiling level asks for it. */
	private void profileOperation(Channel channel, String database, String command, Document query, long millis) {
		int level = profiling.getOrDefault(database, 0);
		String collection = String.valueOf(query.get(command));
		// Level 1 uses the fixed 100 ms threshold that profile reports as slowms.
		if (level == 0 || (level == 1 && millis < 100) || collection.startsWith("system.")) {
			return;
		}
		String op = switch (command) {
			case "find" -> "query";
			case "delete" -> "remove";
			case "insert", "update" -> command;
			default -> "command";
		};
		Document shown = new Document();
		query.forEach((key, value) -> {
			if (!key.startsWith("$") && !key.equals("lsid") && !key.equals("txnNumber")) {
				shown.put(key, value);
			}
		});
		Document entry = new Document("_id", new ObjectId()).append("op", op).append("ns", database + "." + collection).append("command", shown)
				.append("millis", millis).append("ts", Instant.now())
				.append("client", String.valueOf(channel == null ? null : channel.remoteAddress())).append("user", "");
		collection(database, "system.profile").insertDocuments(List.of(entry), true);
	}
}
