/*
 * Declares the contract every export source meets, from labels and saved form to folder layout and
 * the data to read. Its defaults fit a source that is not a query. A run's folder comes from
 * resolveExportPath, and its data from listEntries, on which listPreview and toExportItems both
 * build. Sources that are one data set also answer openDataSource. Names used as path segments go
 * through shortenName, so a long name is cut to MAX_SEGMENT_LENGTH characters.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.StyledLabels;
import app.utils.Feature;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.utils.transfer.data.source.DataSource;

/**
 * Something that can be exported: a server, a database (or one of its folders), a collection, a
 * query, a cursor or a group of documents. A source names where its data comes from, where its
 * files go ({@link #resolveExportPath(String)}) and lists its entries, each a name and a
 * {@link DataSource} ({@link #listEntries(ExportSession)}).
 */
public interface ExportSource {

    /** Longest path segment built from a name; longer names are cut and get a hash suffix. */
    int MAX_SEGMENT_LENGTH = 64;

    UUID getConnectionId();

    /** The saved form; its "type" entry is the name of an {@link ExportSourceType}. */
    Map toMap();

    String getDatabaseName();

    String getCollectionName();

    /** One line naming the source, such as "connection > database". */
    String getDescription();

    /** The full label, "connection > database > ...". */
    String getQualifiedLabel();

    StyledString getStyledLabel();

    /** The kind of source as a title, such as "Database". */
    String getSourceName();

    /** A sentence saying what the source exports. */
    String getDetailedDescription();

    /** The folder (relative to the export folder) the source's files go to. */
    Path resolveExportPath(String separator);

    /** The folder above {@link #resolveExportPath(String)}. */
    default Path resolveParentPath(String separator) {
        // Path.getParent returns null for a single-segment path, so a source whose export path has
        // one segment gets null here.
        return resolveExportPath(separator).getParent();
    }

    /** True for a source exported as one data set (a collection, a query...). */
    boolean isLeaf();

    /**
     * The entries to export: pairs of a relative name ("" for a leaf source) and the
     * {@link DataSource} that reads its documents.
     */
    List listEntries(ExportSession session) throws Exception;

    /** The data sources to preview; all the entries' sources unless a source limits them. */
    default List listPreview(ExportSession session) throws Exception {
        List<DataSource> result = new ArrayList<>();
        // The unchecked cast relies on listEntries returning pairs of a name and a DataSource. The
        // names are dropped and the order of the entries is kept.
        for (Pair<String, DataSource> entry : (List<Pair<String, DataSource>>) listEntries(session)) {
            result.add(entry.getSecond());
        }
        return result;
    }

    /**
     * The documents of this source read under the given layout (which and how many documents),
     * on an open connection; null for sources that are not one data set.
     */
    default DataSource openDataSource(Connection2 connection, ColumnLayout layout) {
        return null;
    }

    String getSubtitle();

    ExportSourceType getExportType();

    /** The feature that must be enabled to export this kind of source. */
    Feature getAppFeature();

    /** The short id of the source kind, used in file names. */
    default String getTypeId() {
        // The enum constant name in lower case, e.g. GRID_FS_BUCKET becomes "grid_fs_bucket".
        return getExportType().name().toLowerCase();
    }

    boolean isQueryable();

    boolean isIndexed();

    /** True when the source's connection is read-only locked. */
    default boolean isLocked() {
        return false;
    }

    /** True when the source was restored from a saved form and lost its documents. */
    default boolean isStale() {
        return false;
    }

    /** True when the source is the result of a query ({@link #getQueryString()} is set). */
    default boolean hasQuery() {
        String query = getQueryString();
        // Both a null and an empty query string count as no query.
        return query != null && !query.isEmpty();
    }

    /** The query as shell text; null for sources that are not a query. */
    default String getQueryString() {
        return null;
    }

    /** The query formatted for display; the query text unless a source formats it. */
    default String getPrettyText() throws Exception {
        return getQueryString();
    }

    /**
     * The entries of a (paged, sorted or limited) export run: query sources apply the request's
     * order, paging and limit; other sources list their entries as for a plain run.
     */
    default List toExportItems(ExportRequest request) throws Exception {
        // The request's paging, order and limit are not used here. The session gets the request's
        // connection, "_" as separator and null collection options and export settings, so each
        // collection is read in full.
        return listEntries(new ExportSession(request.getConnection(), "_", null, null));
    }

    /** False when the source's query text is not valid. */
    default boolean isValid() {
        return true;
    }

    /** False when the source cannot be exported (for example a stale one). */
    default boolean canExport() {
        return true;
    }

    /** True when the source's data must not be written to. */
    default boolean isReadOnly() {
        return false;
    }

    /** True when the source names a connection. */
    default boolean isDefined() {
        // Only the id is checked, so a source whose id names a connection that is no longer saved
        // still counts as defined.
        return getConnectionId() != null;
    }

    String getConnectionDisplayName();

    default String getConnectionName() {
        // By default the same text as getConnectionDisplayName; ExportContext uses it as the first
        // segment of its export paths.
        return getConnectionDisplayName();
    }

    String getDatabaseId();

    String getCollectionId();

    String getConnectionDetails();

    String getConnectionMetadata();

    /** Text shown next to the database name (such as its alias); null for none. */
    default String getDatabaseDecoration() {
        return null;
    }

    /** Text shown next to the collection name (such as its alias); null for none. */
    default String getCollectionDecoration() {
        return null;
    }

    default StyledString getStyledTitle() {
        return getStyledLabel();
    }

    default StyledString getStyledDatabaseName() {
        // Both styled names pass the plain name and its decoration to StyledLabels.styledName, so
        // a source that returns a decoration changes its labels without overriding these methods.
        return StyledLabels.styledName(getDatabaseName(), getDatabaseDecoration());
    }

    default StyledString getStyledCollectionName() {
        return StyledLabels.styledName(getCollectionName(), getCollectionDecoration());
    }

    /** The server part of a connection ("host:port", replica set...), null without one. */
    default String connectionDetailsOf(ConnectionInfo connectionInfo) {
        // The null checks let a source pass a connection lookup straight in, even though the
        // lookup gives null once the connection is no longer saved.
        return connectionInfo == null ? null : connectionInfo.getServerDescription();
    }

    /** The connection's description, null without one. */
    default String connectionMetadataOf(ConnectionInfo connectionInfo) {
        return connectionInfo == null ? null : connectionInfo.getDescription();
    }

    /**
     * Keeps a name usable as a path segment: a name longer than {@link #MAX_SEGMENT_LENGTH} is cut
     * and ends with the separator and a hash of the whole name, so two long names that start alike
     * still differ.
     */
    default String shortenName(String name, String separator) {
        // Null, and names of at most 64 characters, come back unchanged, so short names keep their
        // exact form.
        if (name == null || name.length() <= MAX_SEGMENT_LENGTH) {
            return name;
        }
        // %08x always gives eight hex digits, negative hash codes included. With separator "_" the
        // suffix is nine characters long; a null separator gives an eight-character suffix.
        String suffix = (separator == null ? "" : separator) + String.format("%08x", name.hashCode());
        // Worked case: a 70-character name with "_" keeps its first 64 − 9 = 55 characters and
        // adds the suffix, 64 in all. Two names that differ only after character 55 then still
        // differ in their hash digits, unless their hash codes collide.
        return name.substring(0, MAX_SEGMENT_LENGTH - suffix.length()) + suffix;
    }
}
