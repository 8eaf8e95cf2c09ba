/*
 * Models a database user from a usersInfo reply. fromDocument reads the name, the database, the
 * role references (through RoleEntry.from, with the user's database as default), the custom data
 * and the mechanism names. roleReferences turns the roles back into the {role, db} documents user
 * commands take. A password is only ever set by callers, and identity is name plus database, as
 * for roles.
 */
package t3.utils.data.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.Document;

/**
 * A user of the database server as {@code usersInfo} lists it: the name, the database the user is
 * defined in (its authentication database), the roles granted, the custom data and the
 * authentication mechanisms. The password is only held while a user is being created or changed;
 * it is never read from the server.
 */
public class UserEntry {

	private String name;
	private String database;
	private final List<RoleEntry> roles = new ArrayList<>();
	private Document customData;
	private final List<String> mechanisms = new ArrayList<>();
	/**
	 * Stored and returned as the very array the caller passed; the copy constructor does not carry
	 * it over.
	 */
	private char[] password;

	public UserEntry(String name, String database) {
		this.name = name;
		this.database = database;
	}

	/** Copy constructor; the copy has no password. */
	public UserEntry(UserEntry other) {
		this(other.name, other.database);
		// Roles are copied through RoleEntry's copy constructor and custom data into a new
		// Document, so editing the copy's role list or top-level custom fields leaves the original
		// alone.
		other.roles.forEach(r -> roles.add(new RoleEntry(r)));
		this.customData = other.customData == null ? null : new Document(other.customData);
		this.mechanisms.addAll(other.mechanisms);
	}

	/** A copy of this user (see the copy constructor). */
	public UserEntry copy() {
		return new UserEntry(this);
	}

	/** Reads a user from an entry of the {@code users} array of a {@code usersInfo} reply. */
	public static UserEntry fromDocument(Document doc) {
		// Missing user or db fields give a null name or database, which getQualifiedName then
		// prints as null.
		UserEntry user = new UserEntry(doc.getString("user"), doc.getString("db"));
		Object roles = doc.get("roles");
		if (roles instanceof List) {
			for (Object role : (List<?>) roles) {
				// A bare role name is taken in the user's own database, so "read" for a user of
				// test becomes read@test.
				user.roles.add(RoleEntry.from(role, user.database));
			}
		}
		Object customData = doc.get("customData");
		if (customData instanceof Document) {
			// The reply's document is kept as is, without a copy; a non-document value leaves
			// customData null.
			user.customData = (Document) customData;
		}
		Object mechanisms = doc.get("mechanisms");
		if (mechanisms instanceof List) {
			((List<?>) mechanisms).forEach(m -> user.mechanisms.add(String.valueOf(m)));
		}
		return user;
	}

	/** The role references as the user commands take them. */
	public List<Document> roleReferences() {
		List<Document> list = new ArrayList<>();
		// Order follows the roles list; a user without roles gives an empty list.
		roles.forEach(r -> list.add(r.toReference()));
		return list;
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

	/** The granted roles; changes to the list change the entry. */
	public List<RoleEntry> getRoles() {
		return roles;
	}

	/** The roles as text, e.g. {@code read@test, dbAdmin@test}. */
	public String getRolesText() {
		// A user without roles gives an empty string.
		return String.join(", ", roles.stream().map(RoleEntry::getQualifiedName).toList());
	}

	public Document getCustomData() {
		return customData;
	}

	public void setCustomData(Document customData) {
		this.customData = customData;
	}

	public List<String> getMechanisms() {
		// The live list, like getRoles.
		return mechanisms;
	}

	public char[] getPassword() {
		return password;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	/** Name and database, e.g. {@code alice@admin}. */
	public String getQualifiedName() {
		return name + "@" + database;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserEntry)) {
			return false;
		}
		UserEntry other = (UserEntry) o;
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
