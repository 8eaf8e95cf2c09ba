package t3.utils.security.model;

/**
 * Whether a role is defined by the users of a database or built into the server. Built-in roles
 * can be viewed but not changed.
 */
public enum PrincipalType {
	/** A role the users of the database defined. */
	USER,
	/** A role built into the server (read, readWrite, dbOwner...). */
	BUILTIN
}
