/*
 * Commands pass through handleCommand one at a time under the backend's lock. User and role
 * commands are answered from two maps keyed by database and name. View, index and server commands
 * go to helper classes, which fall back to the in-memory backend.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * In-memory backend of the database server stand-in that also answers the user and role commands
 * (usersInfo, createUser, updateUser, dropUser, grantRolesToUser, revokeRolesFromUser, rolesInfo,
 * createRole, updateRole, dropRole), which the in-memory backend does not implement. Users and roles
 * are only kept, never enforced: the stand-in does not authenticate.
 */
public class UserRoleBackend extends MemoryBackend {

	private static final List<String> DATABASE_ROLES = List.of("read", "readWrite", "dbAdmin", "dbOwner", "userAdmin");
	private static final List<String> ADMIN_ROLES = List.of("clusterAdmin", "clusterManager", "clusterMonitor", "hostManager",
			"backup", "restore", "readAnyDatabase", "readWriteAnyDatabase", "userAdminAnyDatabase", "dbAdminAnyDatabase", "root");

	/** Users by "db.name". */
	private final Map<String, Document> users = new LinkedHashMap<>();
	/** User-defined roles by "db.name". */
	private final Map<String, Document> roles = new LinkedHashMap<>();

	@Override
	public synchronized Document handleCommand(Channel channel, String database, String command, Document query) {
		BsonCarriers.install(channel);
		query = (Document) BsonCarriers.types(query);
		switch (command) {
			case "usersInfo":
				return reply("users", usersInfo(database, query.get("usersInfo")));
			case "createUser":
				return createUser(database, query);
			case "updateUser":
				return updateUser(database, query);
			case "dropUser":
				requireUser(database, (String) query.get("dropUser"));
				users.remove(database + "." + query.get("dropUser"));
				return ok();
			case "grantRolesToUser":
				return changeUserRoles(database, (String) query.get("grantRolesToUser"), query.get("roles"), true);
			case "revokeRolesFromUser":
				return changeUserRoles(database, (String) query.get("revokeRolesFromUser"), query.get("roles"), false);
			case "rolesInfo":
				return reply("roles", rolesInfo(database, query));
			case "createRole":
				return createRole(database, query);
			case "updateRole":
				return updateRole(database, query);
			case "dropRole":
				// Unlike MongoDB, which removes a dropped role from every user and role holding
				// it, this stub leaves references to the dropped role in place.
				if (roles.remove(database + "." + query.get("dropRole")) == null) {
					throw new MongoServerError(31, "RoleNotFound", "Role " + query.get("dropRole") + "@" + database + " not found");
				}
				return ok();
			case "explain":
				return ExplainCommand.explain(this, channel, database, query);
			case "listIndexes":
				return IndexCommands.listIndexes(this, database, query, super.handleCommand(channel, database, command, query));
			case "dropIndexes":
				return IndexCommands.dropped(this, database, (String) query.get(command), super.handleCommand(channel, database, command, query));
			case "collStats":
				return IndexCommands.collStats(this, channel, database, query, super.handleCommand(channel, database, command, query));
			case "create", "drop":
				Document done = ViewCommands.of(this).handle(database, command, query, (c, q) -> super.handleCommand(channel, database, c, q));
				return "drop".equals(command) ? IndexCommands.dropped(this, database, (String) query.get(command), done) : done;
			case "collMod", "listCollections", "aggregate", "find", "count":
				if ("collMod".equals(command) && query.get("index") != null) {
					return IndexCommands.collMod(this, channel, database, query);
				}
				return ViewCommands.of(this).handle(database, command, query,
						(c, q) -> ServerCommands.of(this).handle(channel, database, c, q, (c2, q2) -> super.handleCommand(channel, database, c2, q2)));
			case "currentOp", "profile", "serverStatus", "mapReduce", "insert", "update", "delete":
				return ServerCommands.of(this).handle(channel, database, command, query, (c, q) -> super.handleCommand(channel, database, c, q));
			default:
				return super.handleCommand(channel, database, command, query);
		}
	}

	private static Document ok() {
		return new Document("ok", 1.0);
	}

	private static Document reply(String key, Object value) {
		return new Document(key, value).append("ok", 1.0);
	}

	private List<Document> usersInfo(String database, Object spec) {
		List<Document> list = new ArrayList<>();
		for (Document user : users.values()) {
			boolean match;
			if (spec instanceof Document && Boolean.TRUE.equals(((Document) spec).get("forAllDBs"))) {
				match = true;
			} else if (spec instanceof Document) {
				Document s = (Document) spec;
				match = user.get("user").equals(s.get("user")) && user.get("db").equals(s.get("db"));
			} else if (spec instanceof String) {
				match = user.get("user").equals(spec) && user.get("db").equals(database);
			} else {
				// A list of users, which MongoDB accepts, also lands here, so this stub returns
				// every user of the database rather than only the listed ones.
				match = user.get("db").equals(database);
			}
			if (match) {
				list.add(user.cloneDeeply());
			}
		}
		return list;
	}

	private Document requireUser(String database, String name) {
		Document user = users.get(database + "." + name);
		if (user == null) {
			throw new MongoServerError(11, "UserNotFound", "Could not find user \"" + name + "\" for db \"" + database + "\"");
		}
		return user;
	}

	private Document createUser(String database, Document query) {
		String name = (String) query.get("createUser");
		if (users.containsKey(database + "." + name)) {
			throw new MongoServerError(51003, "Location51003", "User \"" + name + "@" + database + "\" already exists");
		}
		if (!"$external".equals(database) && query.get("pwd") == null) {
			throw new MongoServerError(2, "BadValue", "Must provide a 'pwd' field for all user documents, except those with '$external' as the user's source db");
		}
		// This stub never stores the password and always records both SCRAM mechanisms, ignoring
		// any mechanisms field, whereas MongoDB stores credentials and honours that field.
		Document user = new Document("_id", database + "." + name).append("userId", java.util.UUID.randomUUID().toString())
				.append("user", name).append("db", database).append("roles", roleReferences(database, query.get("roles")))
				.append("mechanisms", List.of("SCRAM-SHA-1", "SCRAM-SHA-256"));
		if (query.get("customData") != null) {
			user.put("customData", query.get("customData"));
		}
		users.put(database + "." + name, user);
		return ok();
	}

	private Document updateUser(String database, Document query) {
		Document user = requireUser(database, (String) query.get("updateUser"));
		// A pwd field is ignored here, whereas MongoDB's updateUser changes the user's password.
		if (query.containsKey("roles")) {
			user.put("roles", roleReferences(database, query.get("roles")));
		}
		if (query.containsKey("customData")) {
			user.put("customData", query.get("customData"));
		}
		return ok();
	}

	private Document changeUserRoles(String database, String name, Object changes, boolean grant) {
		Document user = requireUser(database, name);
		@SuppressWarnings("unchecked")
		List<Document> current = new ArrayList<>((List<Document>) user.get("roles"));
		for (Document role : roleReferences(database, changes)) {
			current.removeIf(r -> r.get("role").equals(role.get("role")) && r.get("db").equals(role.get("db")));
			if (grant) {
				current.add(role);
			}
		}
		user.put("roles", current);
		return ok();
	}

	/** Reads role references (names or {role, db}) and checks that each role exists. */
	private List<Document> roleReferences(String database, Object value) {
		List<Document> list = new ArrayList<>();
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				Document reference = item instanceof String ? new Document("role", item).append("db", database)
						: new Document("role", ((Document) item).get("role")).append("db", ((Document) item).get("db"));
				String role = (String) reference.get("role");
				String db = (String) reference.get("db");
				if (!isBuiltIn(role, db) && !roles.containsKey(db + "." + role)) {
					throw new MongoServerError(31, "RoleNotFound", "Could not find role: " + role + "@" + db);
				}
				list.add(reference);
			}
		}
		return list;
	}

	private static boolean isBuiltIn(String role, String db) {
		return DATABASE_ROLES.contains(role) || ("admin".equals(db) && ADMIN_ROLES.contains(role));
	}

	private List<Document> rolesInfo(String database, Document query) {
		Object spec = query.get("rolesInfo");
		boolean showPrivileges = Boolean.TRUE.equals(query.get("showPrivileges"));
		boolean showBuiltin = Boolean.TRUE.equals(query.get("showBuiltinRoles"));
		List<Document> list = new ArrayList<>();
		// A list of roles, which MongoDB accepts, is not handled by this stub and falls through to
		// listing every role of the database.
		if (spec instanceof Document || spec instanceof String) {
			String name = spec instanceof String ? (String) spec : (String) ((Document) spec).get("role");
			String db = spec instanceof String ? database : (String) ((Document) spec).get("db");
			if (isBuiltIn(name, db)) {
				list.add(builtIn(name, db));
			} else if (roles.containsKey(db + "." + name)) {
				list.add(describe(roles.get(db + "." + name), showPrivileges));
			}
			return list;
		}
		if (showBuiltin) {
			DATABASE_ROLES.forEach(r -> list.add(builtIn(r, database)));
			if ("admin".equals(database)) {
				ADMIN_ROLES.forEach(r -> list.add(builtIn(r, database)));
			}
		}
		for (Document role : roles.values()) {
			if (database.equals(role.get("db"))) {
				list.add(describe(role, showPrivileges));
			}
		}
		return list;
	}

	private static Document builtIn(String name, String db) {
		// Built-in roles come back without privileges or inherited roles even when showPrivileges
		// is set, whereas MongoDB describes what each built-in role grants.
		return new Document("role", name).append("db", db).append("isBuiltin", true).append("roles", List.of())
				.append("inheritedRoles", List.of());
	}

	private static Document describe(Document role, boolean showPrivileges) {
		Document copy = role.cloneDeeply();
		copy.put("isBuiltin", false);
		// Only directly granted roles are reported as inherited, whereas MongoDB follows the whole
		// chain of roles.
		copy.put("inheritedRoles", copy.get("roles"));
		if (!showPrivileges) {
			copy.remove("privileges");
		}
		return copy;
	}

	private Document createRole(String database, Document query) {
		String name = (String) query.get("createRole");
		if (isBuiltIn(name, database) || roles.containsKey(database + "." + name)) {
			throw new MongoServerError(51002, "Location51002", "Role \"" + name + "@" + database + "\" already exists");
		}
		Document role = new Document("_id", database + "." + name).append("role", name).append("db", database)
				.append("privileges", query.get("privileges") == null ? List.of() : query.get("privileges"))
				.append("roles", roleReferences(database, query.get("roles")));
		roles.put(database + "." + name, role);
		return ok();
	}

	private Document updateRole(String database, Document query) {
		Document role = roles.get(database + "." + query.get("updateRole"));
		if (role == null) {
			throw new MongoServerError(31, "RoleNotFound", "Role " + query.get("updateRole") + "@" + database + " not found");
		}
		if (query.containsKey("privileges")) {
			role.put("privileges", query.get("privileges"));
		}
		if (query.containsKey("roles")) {
			role.put("roles", roleReferences(database, query.get("roles")));
		}
		return ok();
	}
}
