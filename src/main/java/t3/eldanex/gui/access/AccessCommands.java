/*
 * Builds command documents for user and role administration and runs each with runCommand on the
 * database the user or role belongs to. The client is fetched from the supplier on every call, and
 * an absent one fails with IllegalStateException before anything is sent. Reads turn the reply's
 * users or roles array into UserEntry and RoleEntry models, treating a missing array as empty;
 * writes return nothing, except createRole, which reads the role back. copyRoleTo only transforms
 * models, for pasting roles into another database, and async puts any blocking call on one thread
 * pool shared by all instances.
 */
package t3.eldanex.gui.access;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import app.utils.NamedThread;
import t3.utils.data.model.RoleEntry;
import t3.utils.data.model.UserEntry;

/**
 * The user and role commands of a database server, run through the driver: {@code usersInfo},
 * {@code createUser}, {@code updateUser}, {@code dropUser}, {@code grantRolesToUser},
 * {@code revokeRolesFromUser}, {@code rolesInfo}, {@code createRole} and {@code dropRole}. The
 * methods block; {@link #async} runs one off the UI thread.
 */
public class AccessCommands {

	/** Which databases a role listing covers. */
	public enum RoleScope {
		/** Only the roles defined in the given database. */
		DATABASE,
		/** The roles of every database of the server. */
		ALL_DATABASES
	}

	/**
	 * A cached pool starts a thread per concurrent call when none is idle and reuses idle ones; it
	 * is static, so every instance shares it.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(NamedThread.factory("access-commands"));

	private final Supplier<MongoClient> client;

	/**
	 * @param client gives the client of the connection; asked on each command, so a connection
	 *               that reconnects is followed
	 */
	public AccessCommands(Supplier<MongoClient> client) {
		this.client = client;
	}

	/**
	 * Returns a copy of a role for another database: the copy is defined in {@code database}, and
	 * its privileges and inherited roles that referred to the role's own database refer to
	 * {@code database} instead.
	 */
	public static RoleEntry copyRoleTo(RoleEntry role, String database) {
		// All edits below go to the copy; the role passed in is not changed through its own
		// fields.
		RoleEntry copy = new RoleEntry(role);
		String source = role.getDatabase();
		copy.setDatabase(database);
		for (Document privilege : copy.getPrivileges()) {
			Object resource = privilege.get("resource");
			// Only resources that name the role's own database move; a resource in another
			// database, or one without a db such as a cluster resource, keeps its target. Example:
			// a role of sales with resource {db: sales, collection: orders} copied to hr gets {db:
			// hr, collection: orders}, while {db: admin, collection: x} stays. A role without a
			// database rewrites nothing.
			if (resource instanceof Document res && source != null && source.equals(res.getString("db"))) {
				// A new Document replaces the resource instead of changing res in place, so any
				// other holder of res keeps the old database.
				privilege.put("resource", new Document(res).append("db", database));
			}
		}
		for (RoleEntry inherited : copy.getRoles()) {
			// Inherited roles of the same database move too: a sales role inheriting sales.reader
			// now inherits hr.reader, which the target server then expects in hr; a role inherited
			// from admin keeps pointing there.
			if (source != null && source.equals(inherited.getDatabase())) {
				inherited.setDatabase(database);
			}
		}
		return copy;
	}

	/** Runs a blocking call on a background thread. */
	public static <T> CompletableFuture<T> async(Supplier<T> call) {
		// Runs on EXECUTOR instead of the common fork-join pool, so blocking driver calls do not
		// hold shared workers; an exception thrown by the call completes the future exceptionally.
		return CompletableFuture.supplyAsync(call, EXECUTOR);
	}

	private MongoClient client() {
		// Asked on every command, so a client replaced after a reconnect is used at once; a null
		// client is reported as not connected.
		MongoClient mongoClient = client.get();
		if (mongoClient == null) {
			throw new IllegalStateException("Not connected");
		}
		return mongoClient;
	}

	private MongoDatabase db(String database) {
		return client().getDatabase(database);
	}

	/**
	 * Lists the users defined in a database, or in every database when {@code allDatabases} is
	 * set (the server allows this only when run on admin).
	 */
	public List<UserEntry> listUsers(String database, boolean allDatabases) {
		// usersInfo 1 lists the users of the database the command runs on, while forAllDBs has to
		// run on admin, which is why the target database switches below; the cast gives both
		// branches the type Object.
		Document command = new Document("usersInfo", allDatabases ? new Document("forAllDBs", true) : (Object) 1);
		Document reply = db(allDatabases ? "admin" : database).runCommand(command);
		List<UserEntry> users = new ArrayList<>();
		// A reply without a users array gives an empty list through the getList default.
		for (Document doc : reply.getList("users", Document.class, List.of())) {
			users.add(UserEntry.fromDocument(doc));
		}
		return users;
	}

	/** Reads one user, or returns null if the database has no user of that name. */
	public UserEntry getUser(String database, String name) {
		// The user and db form names exactly one user, so the reply holds at most one entry.
		Document command = new Document("usersInfo", new Document("user", name).append("db", database));
		List<Document> users = db(database).runCommand(command).getList("users", Document.class, List.of());
		return users.isEmpty() ? null : UserEntry.fromDocument(users.get(0));
	}

	/** Creates the user in its database with its password, roles and custom data. */
	public void createUser(UserEntry user) {
		Document command = new Document("createUser", user.getName());
		if (user.getPassword() != null) {
			// The char array becomes a String here because the command document holds the password
			// as text.
			command.append("pwd", new String(user.getPassword()));
		}
		command.append("roles", user.roleReferences());
		if (user.getCustomData() != null) {
			command.append("customData", user.getCustomData());
		}
		db(user.getDatabase()).runCommand(command);
	}

	/**
	 * Replaces the roles and custom data of a user, and its password when the entry holds one.
	 */
	public void updateUser(UserEntry user) {
		Document command = new Document("updateUser", user.getName());
		// Unlike createUser, an empty password also counts as none, so a blank field leaves the
		// user's current password in place.
		if (user.getPassword() != null && user.getPassword().length > 0) {
			command.append("pwd", new String(user.getPassword()));
		}
		// roles is always sent, even when empty, and updateUser replaces the whole role list with
		// it, so the entry must hold every role the user keeps.
		command.append("roles", user.roleReferences());
		if (user.getCustomData() != null) {
			command.append("customData", user.getCustomData());
		}
		db(user.getDatabase()).runCommand(command);
	}

	public void dropUser(String database, String name) {
		// The user name is resolved in the database the command runs on, so database must be the
		// user's own.
		db(database).runCommand(new Document("dropUser", name));
	}

	public void grantRolesToUser(UserEntry user, List<RoleEntry> roles) {
		List<Document> references = new ArrayList<>();
		roles.forEach(r -> references.add(r.toReference()));
		// Runs on the user's own database, where the server resolves the user name; each role
		// travels as the reference its toReference gives.
		db(user.getDatabase()).runCommand(new Document("grantRolesToUser", user.getName()).append("roles", references));
	}

	public void revokeRolesFromUser(UserEntry user, List<RoleEntry> roles) {
		List<Document> references = new ArrayList<>();
		roles.forEach(r -> references.add(r.toReference()));
		db(user.getDatabase()).runCommand(new Document("revokeRolesFromUser", user.getName()).append("roles", references));
	}

	/**
	 * Lists roles.
	 *
	 * @param database       the database whose roles are listed (with {@link RoleScope#DATABASE})
	 * @param scope          one database or all of them
	 * @param showBuiltin    also list the built-in roles
	 * @param showPrivileges read the privileges of each role too
	 */
	public List<RoleEntry> listRoles(String database, RoleScope scope, boolean showBuiltin, boolean showPrivileges) {
		// First collects, in order and without repeats, every database to ask, then sends each one
		// rolesInfo and merges the answers.
		List<String> databases = new ArrayList<>();
		if (scope == RoleScope.ALL_DATABASES) {
			// Databases without collections are not listed, but may hold roles: admin and the
			// given database are always asked.
			databases.add("admin");
			if (database != null && !database.equals("admin")) {
				databases.add(database);
			}
			List<String> names = new ArrayList<>();
			// The server's database names are appended after admin and the given database; repeats
			// are removed in the loop below.
			client().listDatabaseNames().into(names);
			try {
				// Role definitions are kept in admin; this finds databases that hold roles only.
				db("admin").getCollection("system.roles").distinct("db", String.class).into(names);
			} catch (RuntimeException e) {
				// If system.roles cannot be read, the error is only logged and the listing goes on
				// with the databases found so far.
				Logger.debug(e, "Cannot read the databases of the role definitions");
			}
			// Keeps first-seen order and skips repeats: with database sales, listDatabaseNames
			// [admin, config, sales] and distinct [sales, hr], the list becomes admin, sales,
			// config, hr.
			for (String name : names) {
				if (!databases.contains(name)) {
					databases.add(name);
				}
			}
		} else {
			databases.add(database);
		}
		// The LinkedHashSet keeps reply order and drops a role seen twice, as RoleEntry.equals
		// decides.
		Set<RoleEntry> roles = new LinkedHashSet<>();
		for (String name : databases) {
			Document command = new Document("rolesInfo", 1).append("showPrivileges", showPrivileges)
					.append("showBuiltinRoles", showBuiltin);
			for (Document doc : db(name).runCommand(command).getList("roles", Document.class, List.of())) {
				// Each role is built with the database that was asked.
				roles.add(RoleEntry.from(doc, name));
			}
		}
		return new ArrayList<>(roles);
	}

	/**
	 * Creates a user-defined role in its database with its privileges and inherited roles, and
	 * returns the role as the server now lists it.
	 */
	public RoleEntry createRole(RoleEntry role) {
		List<Document> inherited = new ArrayList<>();
		role.getRoles().forEach(r -> inherited.add(r.toReference()));
		Document command = new Document("createRole", role.getName()).append("privileges", role.getPrivileges())
				.append("roles", inherited);
		db(role.getDatabase()).runCommand(command);
		// Reads the role back to return what the server now holds; if that read finds nothing, the
		// role passed in is returned.
		RoleEntry created = getRole(role.getDatabase(), role.getName());
		return created == null ? role : created;
	}

	/** Reads one role with its privileges, or null if there is none of that name. */
	public RoleEntry getRole(String database, String name) {
		// showPrivileges makes the reply include each role's privileges, which a plain rolesInfo
		// leaves out.
		Document command = new Document("rolesInfo", new Document("role", name).append("db", database))
				.append("showPrivileges", true);
		List<Document> roles = db(database).runCommand(command).getList("roles", Document.class, List.of());
		return roles.isEmpty() ? null : RoleEntry.from(roles.get(0), database);
	}

	/** Replaces the privileges and inherited roles of a user-defined role. */
	public void updateRole(RoleEntry role) {
		List<Document> inherited = new ArrayList<>();
		role.getRoles().forEach(r -> inherited.add(r.toReference()));
		// updateRole replaces both arrays whole, so the entry must hold the complete privileges
		// and inherited roles, not only additions.
		Document command = new Document("updateRole", role.getName()).append("privileges", role.getPrivileges())
				.append("roles", inherited);
		db(role.getDatabase()).runCommand(command);
	}

	public void dropRole(String database, String name) {
		db(database).runCommand(new Document("dropRole", name));
	}
}
