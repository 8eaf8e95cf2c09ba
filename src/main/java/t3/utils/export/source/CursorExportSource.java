/*
 * Leaf export source over query results held in memory. It is built from the query text, a list of
 * documents already fetched and an optional Mongo cursor. A full export reads the list and the
 * cursor through one CursorDataSource, while preview and openDataSource slice the list into a
 * DocumentListDataSource. toMap stores the namespace and the query text but not the documents, so
 * fromMap rebuilds an empty source without a cursor and marks it stale, which getSubtitle shows as
 * "(Stale)". Labels, the collection name and the export path fall back to "Cursor" or "cursor"
 * when the namespace is incomplete.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.layout.ExportMode;
import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.utils.transfer.data.source.CursorDataSource;
import t3.utils.transfer.data.source.DataSource;
import t3.utils.transfer.data.source.DocumentListDataSource;

public class CursorExportSource extends NamespaceExportSource {
    /**
     * Serves as the type id, the default collection name, the fallback export path and the last
     * path segment.
     */
    private static final String CURSOR = "cursor";

    private final String queryString;
    private final List results;
    private final MongoCursor cursor;

    public CursorExportSource(String queryString, List results, MongoCursor cursor, UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
        this.queryString = queryString;
        this.results = results;
        this.cursor = cursor;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // The "type" entry picks the factory on reload: NamespaceExportSource.deserializeSource
        // sends CURSOR to fromMap here.
        map.put("type", ExportSourceType.CURSOR.name());
        return map;
    }

    public static CursorExportSource fromMap(Map map) {
        String connectionId = (String) map.get("connectionId");
        String databaseId = (String) map.get("databaseName");
        String collectionId = (String) map.get("collectionName");
        String queryString = (String) map.get("queryString");

        // Results and cursor are not in the map, so the rebuilt source holds an empty list and a
        // null cursor. A missing connectionId gives a null UUID instead of a parse error.
        CursorExportSource cursorExportSource = new CursorExportSource(queryString, new ArrayList(), null, connectionId != null ? UUID.fromString(connectionId) : null, databaseId, collectionId);
        // The stale flag marks that this source no longer holds the documents it was created with.
        cursorExportSource.setStale(true);
        return cursorExportSource;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean hasQuery() {
        return !Strings.isNullOrEmpty(queryString);
    }

    @Override
    public String getDescription() {
        // Newlines are removed and runs of tabs dropped, so "{\n\ta: 1\n}" becomes "{a: 1}". If
        // nothing is left, the description falls back to the held document count, such as "12
        // document(s)".
        String queryString2 = getQueryString().replace("\n", "").replaceAll("(\t)+", "");
        return Strings.isNullOrEmpty(queryString2) ? results.size() + " document(s)" : queryString2;
    }

    @Override
    public String getQualifiedLabel() {
        String superLabel = super.getQualifiedLabel();
        // An empty parent label, meaning no database and no collection, yields just "Cursor";
        // otherwise the result looks like "Conn > db > users > Cursor".
        return (Strings.isNullOrEmpty(superLabel) ? "" : superLabel + " > ") + "Cursor";
    }

    @Override
    public StyledString getStyledLabel() {
        StyledString superLabel = super.getStyledLabel();
        // Appends in place to the StyledString returned by the parent, or starts a new one when
        // the parent text is empty.
        return (Strings.isNullOrEmpty(superLabel.getString()) ? new StyledString("") : superLabel.append(" > ")).append("Cursor");
    }

    @Override
    public String getCollectionName() {
        String collectionName = super.getCollectionName();
        return Strings.isNullOrEmpty(collectionName) ? CURSOR : collectionName;
    }

    @Override
    public String getSourceName() {
        return "Cursor";
    }

    @Override
    public String getDetailedDescription() {
        return "Cursor with the results of the specified query";
    }

    @Override
    public Path resolveExportPath(String separator) {
        ConnectionInfo connectionInfo = this.getConnection();
        String databaseName = this.getDatabaseName();
        String collectionName = this.getCollectionName();
        // If any of connection, database or collection is missing, the result is the single
        // relative path "cursor".
        if (connectionInfo == null || databaseName == null || collectionName == null) {
            return Paths.get(CURSOR);
        }
        List<String> pathParts = new ArrayList<>();

        // Connection and collection names are shortened and then sanitized, while the database
        // name is only sanitized, giving for example conn/db/users/cursor.
        String cuteConnectionName = shortenName(connectionInfo.getName(), separator);
        String cuteCollectionName = shortenName(collectionName, separator);
        pathParts.add(PathUtils.sanitize(cuteConnectionName, separator));
        pathParts.add(PathUtils.sanitize(databaseName, separator));
        pathParts.add(PathUtils.sanitize(cuteCollectionName, separator));
        pathParts.add(CURSOR);
        // Paths.get takes the first segment and the rest as varargs and joins them with the file
        // system separator.
        return Paths.get(pathParts.get(0), pathParts.subList(1, pathParts.size()).toArray(new String[0]));
    }

    @Override
    public List listEntries(ExportSession access) throws Exception {
        // Returns one entry with an empty name, so the whole export is a single unnamed data
        // source fed by both the list and the cursor.
        return Collections.singletonList(new Pair("", new CursorDataSource(this.results, this.cursor)));
    }

    /**
     * Math.min keeps subList in range when fewer than five results are held; for example, 3
     * results give subList(0, 3).
     */
    @Override
    public List listPreview(ExportSession datasetTask) throws Exception {
        // Preview is limited to the first five documents
        return Collections.singletonList(new DocumentListDataSource(this.results.subList(0, Math.min(5, this.results.size()))));
    }

    @Override
    public String getQueryString() {
        return this.queryString;
    }

    @Override
    public DataSource openDataSource(Connection2 connection, ColumnLayout runParams) {
        int start = 0;
        // In QUICK mode the list is cut to the quick limit, capped at the list size so subList
        // stays in range: a limit of 100 with 40 results gives subList(0, 40). Other modes take
        // every held document, and the cursor is not read here.
        int limit = runParams.getMode() == ExportMode.QUICK ? Math.min(runParams.getQuickLimit(), this.results.size()) : this.results.size();
        return new DocumentListDataSource(this.results.subList(start, limit));
    }

    @Override
    public String getTypeId() {
        return CURSOR;
    }

    public void setStale(boolean b) {
        // Writes the protected stale flag that NamespaceExportSource declares; fromMap sets it
        // after rebuilding.
        this.stale = b;
    }

    @Override
    public boolean isQueryable() {
        // Overrides the false returned by NamespaceExportSource, because this source carries a
        // query.
        return true;
    }

    @Override
    public boolean isIndexed() {
        return false;
    }

    @Override
    public String getSubtitle() {
        return "Cursor" + (isStale() ? " (Stale)" : "");
    }

    @Override
    protected String getTypeLabel() {
        return "Cursor";
    }

    @Override
    public ExportSourceType getExportType() {
        return ExportSourceType.CURSOR;
    }

    @Override
    public Feature getAppFeature() {
        return Feature.EXPORT_CURRENT_CURSOR;
    }
}
