package t3.sharing.roles;

/**
 * What is copied of a connection's credentials when it is shared into a folder.
 */
public enum CopyMode {
	/** Nothing is decided (no node). */
	NONE,
	/** No credentials are copied. */
	DO_NOT_COPY,
	/** The user name is copied. */
	COPY_USERNAME,
	/** The user name is copied where the connection has one (set on folders). */
	COPY_USERNAME_IF_APPLICABLE
}
