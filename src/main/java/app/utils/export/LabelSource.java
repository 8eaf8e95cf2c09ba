/*
 * Every method has a default, so an implementation overrides only what its picker shows. The
 * styled description is derived from describe, and two helpers turn a Connection2 into the detail
 * and status texts, so implementations can answer getConnectionDetail and getConnectionStatus by
 * delegating to them. Texts default to null and flags to false.
 */
package app.utils.export;

import org.eclipse.jface.viewers.StyledString;

/**
 * What a source or target picker shows about the chosen data: the connection, database and
 * collection names, texts for the picker's label, its placeholder and its state. Each picker
 * reads the parts it shows; an implementation answers the ones it knows, the others stay null
 * (or false).
 */
public interface LabelSource {

	/** The label, such as "connection > database > collection". */
	default String describe() {
		return null;
	}

	default StyledString getStyledDescription() {
		// Derived from describe, so an implementation that overrides only describe still gets an
		// unstyled StyledString; null when describe is null.
		String text = describe();
		return text == null ? null : new StyledString(text);
	}

	default String getName() {
		return null;
	}

	default String getLabel() {
		return null;
	}

	/** The name of the operation the picker is for, such as "Import". */
	default String getOperationName() {
		return null;
	}

	default String getConnectionName() {
		return null;
	}

	default String getDatabaseName() {
		return null;
	}

	default String getCollectionName() {
		return null;
	}

	/** Text shown with the database name (such as its alias); null for none. */
	default String getDatabaseDecoration() {
		return null;
	}

	/** Text shown with the collection name (such as its alias); null for none. */
	default String getCollectionDecoration() {
		return null;
	}

	/** The server of the connection, such as "host:port". */
	default String getConnectionDetail() {
		return null;
	}

	default String getConnectionStatus() {
		return null;
	}

	/** The server of the connection ("host:port"), or null when there is no connection. */
	default String connectionDetail(app.utils.connman.Connection2 connection) {
		// A null connection and a connection with null settings both give null, so a picker can
		// show nothing instead of failing.
		return connection == null || connection.getSettings() == null ? null : connection.getSettings().getServerDescription();
	}

	/** Whether the connection is open ("Connected" / "Not connected"), or null when there is none. */
	default String connectionStatus(app.utils.connman.Connection2 connection) {
		if (connection == null) {
			return null;
		}
		// Null only when there is no connection; otherwise the result is one of two fixed strings.
		return connection.isConnected() ? "Connected" : "Not connected";
	}

	/** The id of the connection the chosen data comes from. */
	default String getSourceId() {
		return null;
	}

	/** The namespace of the (first) chosen collection, "database.collection". */
	default String getSourcePath() {
		return null;
	}

	/** The names of all chosen collections, comma-separated. */
	default String getSourceNames() {
		return null;
	}

	/** Shown when nothing is chosen; null for the default text. */
	default String getEmptyMessage() {
		return null;
	}

	default String getPlaceholder() {
		return null;
	}

	default String getPlaceholderText() {
		return null;
	}

	default boolean isReadOnly() {
		// Both flags default to false, so an implementation that overrides nothing counts as
		// writable and not locked.
		return false;
	}

	default boolean isReadOnlyLocked() {
		return false;
	}

	/** True when the connection is read-only locked, so the picker refuses it as a target. */
	default boolean isLocked() {
		return false;
	}
}
