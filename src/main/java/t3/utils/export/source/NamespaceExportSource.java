/*
 * Base class for export sources tied to a connection, database and collection, any of which may be
 * null. It keeps the three values, resolves the connection through ConnectionRegistry on each call
 * and builds " > "-joined labels, returning an empty label when no namespace is set. toMap writes
 * only the parts that are set plus the query text. deserializeSource turns such a map back into a
 * cursor, selected-documents or array source. The restored cursor and selected-documents sources
 * set the protected stale flag, since their documents are not in the map.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.layout.ColumnLayout;
import t3.utils.transfer.data.source.DataSource;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;

public abstract class NamespaceExportSource implements DisplayableSource, ExportSource {
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;
    protected final String separator = " > ";

    public NamespaceExportSource(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /**
     * Set to true by the subclass fromMap factories; sources built directly start with false.
     */
    protected boolean stale = false;

    @Override
    public boolean isStale() {
        return stale;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        // Null parts are left out rather than stored as null, and the subclass fromMap methods
        // turn a missing connectionId back into a null UUID.
        if (this.connectionId != null) {
            map.put("connectionId", this.connectionId.toString());
        }

        if (this.databaseName != null) {
            map.put("databaseName", this.databaseName);
        }

        if (this.collectionName != null) {
            map.put("collectionName", this.collectionName);
        }

        // This entry is always present: a null query is stored as "", so a reader of the map finds
        // a string here.
        map.put("queryString", Strings.nullToEmpty(this.getQueryString()));
        return map;
    }

    private String getConnectionLabel() {
        // Three cases: no id gives "", an id with no registered connection gives "Not Connected",
        // and otherwise the connection's display name is used.
        return this.connectionId != null ? (this.getConnection() == null ? "Not Connected" : this.getConnection().getDisplayName()) : "";
    }

    @Override
    public String getQualifiedLabel() {
        // The label is empty only when database and collection are both null; subclasses test for
        // that empty string to decide whether to prefix their own suffix with it.
        return this.databaseName != null || this.collectionName != null ? this.getConnectionLabel() + " > " + this.databaseName + " > " + this.collectionName : "";
    }

    @Override
    public StyledString getStyledLabel() {
        StyledString label = new StyledString(this.getConnectionLabel());
        StyledString parentLabel = this.getStyledDatabaseName();
        StyledString currentLabel = this.getStyledCollectionName();
        // The styled form requires both styled names to be non-null and otherwise returns an empty
        // StyledString.
        if (parentLabel != null && currentLabel != null) {
            label.append(" > ").append(parentLabel);
            label.append(" > ").append(currentLabel);
            return label;
        } else {
            return new StyledString("");
        }
    }

    protected ConnectionInfo getConnection() {
        return (ConnectionInfo) ConnectionRegistry.getInstance().lookup(this.connectionId);
    }

    @Override
    public UUID getConnectionId() {
        return this.connectionId;
    }

    @Override
    public String getDatabaseName() {
        return this.databaseName;
    }

    @Override
    public String getCollectionName() {
        return this.collectionName;
    }

    public static ExportSource deserializeSource(ExportSourceType type, Map map) {
        switch (type) {
            case CURSOR:
                return CursorExportSource.fromMap(map);
            case DOCUMENTS:
                return SelectedDocumentsSource.fromMap(map);
            case ARRAY:
                return ArrayExportSource.fromMap(map);
            default:
                // Types other than these three, such as DATABASE, belong to
                // ConnectionExportSource.deserialize and are rejected here.
                throw new IllegalStateException("Not supported Export source type: " + type.name());
        }
    }

    @Override
    public boolean isQueryable() {
        return false;
    }

    @Override
    public boolean isIndexed() {
        return false;
    }

    @Override
    public String getConnectionDisplayName() {
        ConnectionInfo connectionInfo = this.getConnection();
        return connectionInfo == null ? null : connectionInfo.getDisplayName();
    }

    @Override
    public String getDatabaseId() {
        return this.databaseName;
    }

    @Override
    public String getCollectionId() {
        return this.collectionName;
    }

    @Override
    public String getConnectionDetails() {
        return connectionDetailsOf(this.getConnection());
    }

    @Override
    public String getConnectionMetadata() {
        return connectionMetadataOf(this.getConnection());
    }

    /** Same as {@link #openDataSource(Connection2, ColumnLayout)}. */
    @Override
    public DataSource createResult(Connection2 connection, ColumnLayout columns) {
        return openDataSource(connection, columns);
    }

    protected String getTypeLabel() {
        // Defaults to the subtitle; CursorExportSource overrides it with "Cursor".
        return this.getSubtitle();
    }
}
