/*
 * Describes one MongoDB collection (or view) of a saved connection as an export source and turns
 * it into data sources for reading. The connection id lives in the superclass. The database and
 * collection names set here feed the labels, the export folder path, the saved map and equality.
 * An export run calls listEntries with an ExportSession and gets one unnamed CollectionDataSource,
 * built from the session's connection, options and settings. Previews call createResult with an
 * open connection and a column layout instead. fromMap reads back exactly the keys toMap writes,
 * so a saved source restores with the same names.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.mongo.query.Namespace;
import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.utils.transfer.data.source.CollectionDataSource;
import t3.utils.transfer.data.source.DataSource;

/**
 * A collection picked as a source: the saved connection's id, the database and the collection.
 * Two references to the same namespace on the same connection are equal. Exported, it is one data
 * set: the collection's documents.
 */
public class ExportContext extends ConnectionExportSource implements DisplayableSource {

	protected final String databaseName;

	protected final String collectionName;

	public ExportContext(UUID connectionId, String databaseName, String collectionName) {
		super(connectionId);
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	/** Same as {@link #getDatabaseName()}. */
	public String getDatabase() {
		return databaseName;
	}

	@Override
	public String getCollectionName() {
		return collectionName;
	}

	/** Same as {@link #getCollectionName()}. */
	public String getCollection() {
		return collectionName;
	}

	/**
	 * The schema level between database and collection; MongoDB namespaces have none, so this is
	 * always null (keys built from it then match on database and collection alone).
	 */
	public String getSchema() {
		return null;
	}

	/** The namespace, "database.collection"; only the set parts when one is missing. */
	public String getPath() {
		// Examples: "shop" and "orders" give "shop.orders", only "orders" gives "orders", and only
		// "shop" gives "shop". When both are missing the result is the empty string, never the
		// text "null".
		if (databaseName == null) {
			return collectionName == null ? "" : collectionName;
		}
		return collectionName == null ? databaseName : databaseName + "." + collectionName;
	}

	/** The name shown in lists of picked collections: the namespace, "database.collection". */
	public String getDisplayName() {
		return getPath();
	}

	/** The saved connection, or null when it is no longer saved. */
	public ConnectionInfo getConnectionInfo() {
		return getConnection();
	}

	/**
	 * Falls back to the fixed text "Not Connected" when the connection is no longer saved, so
	 * labels can still be built; getConnectionDisplayName applies the same rule.
	 */
	private String getConnectionNameOrDefault() {
		ConnectionInfo connection = getConnection();
		return connection == null ? "Not Connected" : connection.getDisplayName();
	}

	@Override
	public String getDescription() {
		// With connection "Local", database "shop" and collection "orders" this gives "Local >
		// shop > orders". A null name is concatenated as the text "null".
		return getConnectionNameOrDefault() + " > " + databaseName + " > " + collectionName;
	}

	@Override
	public String getQualifiedLabel() {
		return getDescription();
	}

	@Override
	public StyledString getStyledLabel() {
		// The database and collection parts come from the interface's styled-name defaults, so any
		// decoration returned for them is shown next to the name; the connection part is unstyled.
		return new StyledString(getConnectionNameOrDefault()).append(" > ").append(getStyledDatabaseName())
				.append(" > ").append(getStyledCollectionName());
	}

	@Override
	public String getSourceName() {
		return "Collection";
	}

	@Override
	public String getDetailedDescription() {
		return "All documents from the specified collection";
	}

	/** A path segment for a name: shortened and with characters not allowed in file names replaced. */
	protected String resolveSegment(String name, String separator) {
		// Shortening runs before sanitizing, so the hash suffix is computed from the raw name, and
		// the separator passed here joins that suffix to the cut name.
		return PathUtils.sanitize(shortenName(name, separator), separator);
	}

	@Override
	public Path resolveExportPath(String separator) {
		// Builds connection/database/collection, e.g. "Local/shop/orders". The connection and
		// collection segments go through shortenName, while the database segment is only sanitized
		// and keeps its full length. The connection segment comes from getConnectionName, which
		// gives "Not Connected" for a connection that is no longer saved.
		return Paths.get(resolveSegment(getConnectionName(), separator), PathUtils.sanitize(databaseName, separator),
				resolveSegment(collectionName, separator));
	}

	@Override
	public Path resolveParentPath(String separator) {
		// Builds the first two segments exactly as resolveExportPath does, so the result is that
		// path's parent.
		return Paths.get(resolveSegment(getConnectionName(), separator), PathUtils.sanitize(databaseName, separator));
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public List listEntries(ExportSession session) throws Exception {
		// A leaf lists exactly one entry, named with the empty string as ExportSource requires for
		// leaves. The session's connection, collection options (null meaning all documents) and
		// export settings go to the CollectionDataSource unchanged.
		return Collections.singletonList(new Pair<String, DataSource>("", new CollectionDataSource(session.getDatabaseConnection(),
				new Namespace(databaseName, collectionName), session.getCollectionOptions(), session.getExportSettings())));
	}

	/**
	 * The collection's documents as the layout says (first, last, sample or all); null without a
	 * connection. Query sources read their query's result instead.
	 */
	@Override
	public DataSource createResult(Connection2 connection, ColumnLayout layout) {
		return connection == null ? null : new CollectionDataSource(connection, databaseName, collectionName, layout);
	}

	/** Same as {@link #createResult(Connection2, ColumnLayout)}. */
	@Override
	public DataSource openDataSource(Connection2 connection, ColumnLayout layout) {
		return createResult(connection, layout);
	}

	/** Same as {@link #createResult(Connection2, ColumnLayout)}. */
	public DataSource toDataSource(Connection2 connection, ColumnLayout layout) {
		return createResult(connection, layout);
	}

	@Override
	public Map toMap() {
		// The superclass map is filled first, then "type" is set here, replacing any type the
		// superclass wrote, so the saved form always names COLLECTION.
		Map map = super.toMap();
		map.put("type", ExportSourceType.COLLECTION.name());
		map.put("databaseName", databaseName);
		map.put("collectionName", collectionName);
		return map;
	}

	public static ExportContext fromMap(UUID connectionId, Map<String, Object> map) {
		// The connection id comes from the caller, not from the map. A missing key gives a null
		// name rather than an error, and a non-string value fails the cast with
		// ClassCastException.
		return new ExportContext(connectionId, (String) map.get("databaseName"), (String) map.get("collectionName"));
	}

	@Override
	public boolean isQueryable() {
		return true;
	}

	@Override
	public boolean isIndexed() {
		return true;
	}

	@Override
	public String getConnectionDisplayName() {
		ConnectionInfo connection = getConnection();
		return connection == null ? "Not Connected" : connection.getDisplayName();
	}

	@Override
	public String getDatabaseId() {
		return databaseName;
	}

	@Override
	public String getCollectionId() {
		return collectionName;
	}

	@Override
	public String getConnectionDetails() {
		return connectionDetailsOf(getConnection());
	}

	@Override
	public String getConnectionMetadata() {
		return connectionMetadataOf(getConnection());
	}

	@Override
	public String getSubtitle() {
		return "Collection";
	}

	@Override
	public ExportSourceType getExportType() {
		return ExportSourceType.COLLECTION;
	}

	@Override
	public Feature getAppFeature() {
		return Feature.EXPORT_CONNECTION_TREE_ITEM;
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing getClass keeps a subclass instance from equaling an ExportContext even with
		// the same names. super.equals compares the inherited part, then both names are compared
		// null-safely.
		return this == obj || (obj != null && obj.getClass() == getClass() && super.equals(obj)
				&& Objects.equals(databaseName, ((ExportContext) obj).databaseName)
				&& Objects.equals(collectionName, ((ExportContext) obj).collectionName));
	}

	@Override
	public int hashCode() {
		// Combines the same three parts that equals checks, so equal sources hash alike and behave
		// consistently as map keys or set members.
		return Objects.hash(super.hashCode(), databaseName, collectionName);
	}

	@Override
	public String toString() {
		return getPath();
	}
}
