/*
 * Models a server role, and the role references users hold, on top of a static table of built-in
 * role names and descriptions. from() builds entries recursively from rolesInfo documents or bare
 * names, keeping privileges and inherited roles; builtInRoles() lists what can be granted in a
 * database; toReference() turns an entry back into the {role, db} document that commands take.
 * Equality and hashing use only name and database, so a bare reference and a full rolesInfo entry
 * for the same role are equal.
 */
package t3.utils.data.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;

/**
 * A role of the database server: its name and the database it is defined in, whether it is a
 * built-in role, a description, the privileges it grants and the roles it inherits. Used both for
 * the roles listed by {@code rolesInfo} and for the role references a user holds
 * ({@code {role: name, db: database}}).
 */
public class RoleEntry {

	/** The built-in roles with their descriptions, by role name. */
	private static final Map<String, String> BUILT_IN = new LinkedHashMap<>();

	/** Built-in roles that exist only in the admin database. */
	private static final List<String> ADMIN_ONLY = List.of("readAnyDatabase", "readWriteAnyDatabase",
			"userAdminAnyDatabase", "dbAdminAnyDatabase", "clusterAdmin", "clusterManager", "clusterMonitor",
			"hostManager", "backup", "restore", "root", "__system", "directShardOperations");

	static {
		// Insertion order of this LinkedHashMap is the order builtInRoles returns, so moving a
		// line reorders every list of grantable roles.
		BUILT_IN.put("read", "Read data on all non-system collections");
		BUILT_IN.put("readWrite", "Read and modify data on all non-system collections");
		BUILT_IN.put("dbAdmin", "Administrative tasks such as schema-related tasks, indexing and statistics");
		BUILT_IN.put("dbOwner", "Any administrative action on the database (readWrite, dbAdmin and userAdmin combined)");
		BUILT_IN.put("userAdmin", "Create and modify roles and users on the database");
		BUILT_IN.put("clusterAdmin", "Greatest cluster-management access");
		BUILT_IN.put("clusterManager", "Management and monitoring actions on the cluster");
		BUILT_IN.put("clusterMonitor", "Read-only access to monitoring tools");
		BUILT_IN.put("hostManager", "Monitor and manage servers");
		BUILT_IN.put("backup", "Minimal privileges needed for backing up data");
		BUILT_IN.put("restore", "Privileges needed to restore data from backups");
		BUILT_IN.put("readAnyDatabase", "Read on all databases except local and config");
		BUILT_IN.put("readWriteAnyDatabase", "Read and write on all databases except local and config");
		BUILT_IN.put("userAdminAnyDatabase", "userAdmin on all databases except local and config");
		BUILT_IN.put("dbAdminAnyDatabase", "dbAdmin on all databases except local and config");
		BUILT_IN.put("root", "Full access to all resources");
		BUILT_IN.put("enableSharding", "Enable sharding on databases and collections");
		// __system stays in the table so isBuiltInName and getDescription know it, but
		// builtInRoles skips every name that starts with two underscores.
		BUILT_IN.put("__system", "Internal role for system objects; not for users");
		BUILT_IN.put("directShardOperations", "Perform maintenance directly on a shard");
	}

	/**
	 * Name and database drive equals and hashCode, so changing them on an entry held in a hash set
	 * or map loses it there.
	 */
	private String name;
	private String database;
	private String description;
	private boolean builtIn;
	/**
	 * Privileges are raw server documents. from() keeps the parsed documents themselves, while the
	 * copy constructor wraps each one in a new Document.
	 */
	private final List<Document> privileges = new ArrayList<>();
	private final List<RoleEntry> roles = new ArrayList<>();

	public RoleEntry(String name, String database) {
		this.name = name;
		this.database = database;
		// builtIn starts from the name alone; from(), setType and the copy constructor may
		// override it.
		this.builtIn = isBuiltInName(name);
	}

	/** Copy constructor (privileges and inherited roles are copied too). */
	public RoleEntry(RoleEntry other) {
		this(other.name, other.database);
		this.description = other.description;
		// Overwrites the flag the chained constructor derived, so a copy keeps the flag the
		// original had even when it differs from the name check.
		this.builtIn = other.builtIn;
		other.privileges.forEach(p -> this.privileges.add(new Document(p)));
		// Inherited roles are copied recursively through this constructor, down the whole tree.
		other.roles.forEach(r -> this.roles.add(new RoleEntry(r)));
	}

	/**
	 * Reads a role from a {@code rolesInfo} entry or from a role reference of a user, either a
	 * document {@code {role, db, ...}} or a plain role name in the given database.
	 */
	@SuppressWarnings("unchecked")
	public static RoleEntry from(Object value, String defaultDatabase) {
		// A bare string is taken as a role name in defaultDatabase.
		if (value instanceof String) {
			return new RoleEntry((String) value, defaultDatabase);
		}
		// A value that is neither a String nor a Document fails here with ClassCastException; a
		// null value makes the getString call below throw NullPointerException.
		Document doc = (Document) value;
		String db = doc.getString("db");
		RoleEntry role = new RoleEntry(doc.getString("role"), db == null ? defaultDatabase : db);
		// The server's isBuiltin flag overrides the name check only when the key is present; a
		// present but null value counts as false.
		if (doc.containsKey("isBuiltin")) {
			role.builtIn = Boolean.TRUE.equals(doc.getBoolean("isBuiltin"));
		}
		Object privileges = doc.get("privileges");
		// Each element is cast to Document and stored as it is, without a copy.
		if (privileges instanceof List) {
			((List<Object>) privileges).forEach(p -> role.privileges.add((Document) p));
		}
		Object inherited = doc.get("roles");
		// Nested roles default to this role's database, so a bare "read" inside a role defined in
		// test becomes read@test.
		if (inherited instanceof List) {
			((List<Object>) inherited).forEach(r -> role.roles.add(from(r, role.database)));
		}
		return role;
	}

	/** Tells whether the name is one of the server's built-in roles. */
	public static boolean isBuiltInName(String name) {
		return name != null && BUILT_IN.containsKey(name);
	}

	/**
	 * Returns the built-in roles that can be granted in the given database: all of them in admin,
	 * else the database-level ones.
	 */
	public static List<RoleEntry> builtInRoles(String database) {
		List<RoleEntry> list = new ArrayList<>();
		for (String roleName : BUILT_IN.keySet()) {
			if (roleName.startsWith("__")) {
				continue;
			}
			// Outside admin, the ADMIN_ONLY names are dropped. For database test the list is read,
			// readWrite, dbAdmin, dbOwner, userAdmin and enableSharding, in table order, while
			// admin gets every name except __system. A null database is treated like any non-admin
			// database and yields entries with a null database.
			if ("admin".equals(database) || !ADMIN_ONLY.contains(roleName)) {
				list.add(new RoleEntry(roleName, database));
			}
		}
		return list;
	}

	/** The role reference as the server takes it in user and role commands. */
	public Document toReference() {
		// Only name and database are written; builtIn, description, privileges and inherited roles
		// are left out.
		return new Document("role", name).append("db", database);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	/**
	 * The description set for this role, else the description of the built-in role of this
	 * name, else null.
	 */
	public String getDescription() {
		// An explicit description wins, even an empty one.
		if (description != null) {
			return description;
		}
		// isBuiltInName is checked as well, so an entry flagged user-defined but named like a
		// built-in still gets the table text; a built-in entry whose name is not in the table gets
		// null.
		return builtIn || isBuiltInName(name) ? BUILT_IN.get(name) : null;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isBuiltIn() {
		return builtIn;
	}

	/** Built-in or user-defined (same as {@link #isBuiltIn()}). */
	public t3.utils.security.model.PrincipalType getType() {
		return builtIn ? t3.utils.security.model.PrincipalType.BUILTIN : t3.utils.security.model.PrincipalType.USER;
	}

	public void setType(t3.utils.security.model.PrincipalType type) {
		// Any type other than BUILTIN reads back from getType as USER.
		this.builtIn = type == t3.utils.security.model.PrincipalType.BUILTIN;
	}

	public List<Document> getPrivileges() {
		// The live list is returned, so changes through it change this role.
		return privileges;
	}

	/** The roles this role inherits. */
	public List<RoleEntry> getRoles() {
		// Also the live list, so changes through it change this role.
		return roles;
	}

	/** Name and database, e.g. {@code readWrite@test}. */
	public String getQualifiedName() {
		// A null part prints as null, for example read@null.
		return name + "@" + database;
	}

	/** One line per privilege: {@code db.collection: action, action}. */
	public String getPrivilegeSummary() {
		List<String> lines = new ArrayList<>();
		for (Document privilege : privileges) {
			// A resource that is not a document, or a document with neither cluster: true nor a db
			// key, is shown through its String.valueOf text.
			Object resource = privilege.get("resource");
			String target = String.valueOf(resource);
			if (resource instanceof Document) {
				Document res = (Document) resource;
				if (Boolean.TRUE.equals(res.get("cluster"))) {
					target = "cluster";
				} else if (res.containsKey("db")) {
					String db = res.getString("db");
					String collection = res.getString("collection");
					// An empty or missing db or collection means any and is shown as *: {db: "",
					// collection: ""} gives *.*, and {db: "test", collection: ""} gives test.*.
					target = (db == null || db.isEmpty() ? "*" : db) + "." + (collection == null || collection.isEmpty() ? "*" : collection);
				}
			}
			Object actions = privilege.get("actions");
			// Actions are joined with commas, so find and insert on test.* give "test.*: find,
			// insert"; a missing or non-list actions field leaves the line ending in a colon and a
			// space.
			lines.add(target + ": " + (actions instanceof List ? String.join(", ", ((List<?>) actions).stream().map(String::valueOf).toList()) : ""));
		}
		// Lines are separated by newlines with none at the end; a role without privileges gives an
		// empty string.
		return String.join("\n", lines);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RoleEntry)) {
			return false;
		}
		RoleEntry other = (RoleEntry) o;
		return Objects.equals(name, other.name) && Objects.equals(database, other.database);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, database);
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
