/*
 * Leaf export source over a fixed in-memory list of documents, tied to an optional namespace.
 * Listing entries and opening a data source both wrap the same list in a DocumentListDataSource,
 * and the description, subtitle and labels show its size. toMap keeps only the namespace, query
 * text and type, so fromMap rebuilds an empty, stale source. The collection name and export path
 * fall back to "selected_documents" when the namespace is incomplete.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;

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
import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.utils.transfer.data.source.DataSource;
import t3.utils.transfer.data.source.DocumentListDataSource;

/**
 * Export source backed by a static list of documents.
 */
public class SelectedDocumentsSource extends NamespaceExportSource {
    /**
     * Serves as the type id, the default collection name, the fallback path and the last path
     * segment.
     */
    private static final String SELECTED_DOCUMENTS = "selected_documents";

    /**
     * The constructor stores the caller's list without copying and getDocuments returns that same
     * list, so the counts in labels follow any change made through either.
     */
    private List documents;

    public SelectedDocumentsSource(List documents, UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
        this.documents = documents;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // DOCUMENTS makes NamespaceExportSource.deserializeSource route the map to fromMap here.
        map.put("type", ExportSourceType.DOCUMENTS.name());
        return map;
    }

    public static SelectedDocumentsSource fromMap(Map map) {
        String connectionId = (String) map.get("connectionId");
        String databaseId = (String) map.get("databaseName");
        String collectionId = (String) map.get("collectionName");

        // Documents are not in the map, so the rebuilt source starts with an empty list, and the
        // stored query text is not read.
        SelectedDocumentsSource selectedDocumentsSource = new SelectedDocumentsSource(new ArrayList(), connectionId != null ? UUID.fromString(connectionId) : null, databaseId, collectionId);
        selectedDocumentsSource.stale = true;
        return selectedDocumentsSource;
    }

    public List getDocuments() {
        return documents;
    }

    @Override
    public String getDescription() {
        // Uses the singular only for exactly one: 0 gives "0 documents", 1 gives "1 document" and
        // 3 gives "3 documents".
        return this.documents.size() + (this.documents.size() == 1 ? " document" : " documents");
    }

    @Override
    public String getQualifiedLabel() {
        String superLabel = super.getQualifiedLabel();
        // With no namespace the label is just the count, such as "2 documents"; otherwise it reads
        // like "Conn > db > users > 2 documents".
        return (Strings.isNullOrEmpty(superLabel) ? "" : superLabel + " > ") + getDescription();
    }

    @Override
    public StyledString getStyledLabel() {
        StyledString superLabel = super.getStyledLabel();
        return (Strings.isNullOrEmpty(superLabel.getString()) ? new StyledString("") : superLabel.append(" > ")).append(this.getDescription());
    }

    @Override
    public String getSourceName() {
        return "Selected documents";
    }

    @Override
    public String getDetailedDescription() {
        return "Static group of documents";
    }

    @Override
    public Path resolveExportPath(String separator) {
        ConnectionInfo connectionInfo = this.getConnection();
        String databaseName = this.getDatabaseName();
        String collectionName = this.getCollectionName();
        // Any missing part gives the single relative path "selected_documents".
        if (connectionInfo == null || databaseName == null || collectionName == null) {
            return Paths.get(SELECTED_DOCUMENTS);
        }
        List<String> pathParts = new ArrayList<>();
        // Uses the same layout as the cursor source, shortening connection and collection names
        // before sanitizing, for example conn/db/users/selected_documents.
        String cuteConnectionName = shortenName(this.getConnection().getName(), separator);
        String cuteCollectionName = shortenName(collectionName, separator);
        pathParts.add(PathUtils.sanitize(cuteConnectionName, separator));
        pathParts.add(PathUtils.sanitize(this.getDatabaseName(), separator));
        pathParts.add(PathUtils.sanitize(cuteCollectionName, separator));
        pathParts.add(SELECTED_DOCUMENTS);
        return Paths.get(pathParts.get(0), pathParts.subList(1, pathParts.size()).toArray(new String[0]));
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public List listEntries(ExportSession access) {
        return Collections.singletonList(new Pair("", new DocumentListDataSource(this.documents)));
    }

    @Override
    public DataSource openDataSource(Connection2 connection, ColumnLayout runParams) {
        // The run parameters are not applied, so every held document is exported, unlike
        // CursorExportSource, which applies the QUICK limit.
        return new DocumentListDataSource(this.documents);
    }

    @Override
    public String getTypeId() {
        return SELECTED_DOCUMENTS;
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
    public String getSubtitle() {
        return this.documents.size() + (this.documents.size() == 1 ? " document" : " documents");
    }

    @Override
    public String getCollectionName() {
        String collectionName = super.getCollectionName();
        // resolveExportPath reads this override, so an unset collection name becomes
        // "selected_documents" there too, which gives for example
        // conn/db/selected_documents/selected_documents.
        return Strings.isNullOrEmpty(collectionName) ? SELECTED_DOCUMENTS : collectionName;
    }

    @Override
    public ExportSourceType getExportType() {
        return ExportSourceType.DOCUMENTS;
    }

    @Override
    public Feature getAppFeature() {
        return Feature.EXPORT_SELECTED_DOCUMENTS;
    }
}
