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
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.utils.transfer.data.source.DataSource;
import t3.utils.transfer.data.source.DocumentListDataSource;

/**
 * The elements of an array field of a document, exported as documents: embedded documents as they
 * are, other values as {@code {value: <element>}}. Like the selected documents, the elements are
 * not saved; a restored source is stale.
 */
public class ArrayExportSource extends NamespaceExportSource {
    /**
     * Type id, and the last segment of the export path.
     */
    private static final String ARRAY = "array";

    /**
     * Raw list kept as passed; never null, since the constructor substitutes an empty list.
     */
    private final List elements;
    private final String fieldPath;

    public ArrayExportSource(List elements, String fieldPath, UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
        this.elements = elements == null ? new ArrayList() : elements;
        this.fieldPath = fieldPath;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    /**
     * A Document element is kept as it is, and a Map is wrapped in a new Document with its
     * entries. Any other value, e.g. 5 or null, becomes {value: 5} or {value: null}.
     */
    private List<Document> toDocuments() {
        List<Document> documents = new ArrayList<>();
        for (Object element : elements) {
            documents.add(element instanceof Document ? (Document) element
                    : element instanceof Map ? new Document((Map<String, Object>) element) : new Document("value", element));
        }
        return documents;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Replaces the type written by the parent's map with ARRAY.
        map.put("type", ExportSourceType.ARRAY.name());
        if (fieldPath != null) {
            map.put("fieldPath", fieldPath);
        }
        return map;
    }

    public static ArrayExportSource fromMap(Map map) {
        String connectionId = (String) map.get("connectionId");
        ArrayExportSource source = new ArrayExportSource(new ArrayList(), (String) map.get("fieldPath"),
                connectionId != null ? UUID.fromString(connectionId) : null,
                (String) map.get("databaseName"), (String) map.get("collectionName"));
        // The elements are not saved, so a restored source has none and is flagged stale.
        source.stale = true;
        return source;
    }

    @Override
    public String getDescription() {
        // E.g. "1 element of tags", or "3 elements" when there is no field path.
        return elements.size() + (elements.size() == 1 ? " element" : " elements")
                + (Strings.isNullOrEmpty(fieldPath) ? "" : " of " + fieldPath);
    }

    @Override
    public String getQualifiedLabel() {
        String superLabel = super.getQualifiedLabel();
        // With an empty parent label only the description is shown; otherwise the two are joined
        // by " > ".
        return (Strings.isNullOrEmpty(superLabel) ? "" : superLabel + " > ") + getDescription();
    }

    @Override
    public StyledString getStyledLabel() {
        StyledString superLabel = super.getStyledLabel();
        return (Strings.isNullOrEmpty(superLabel.getString()) ? new StyledString("") : superLabel.append(" > ")).append(getDescription());
    }

    @Override
    public String getSourceName() {
        return "Array";
    }

    @Override
    public String getDetailedDescription() {
        return "Elements of the specified array";
    }

    @Override
    public Path resolveExportPath(String separator) {
        ConnectionInfo connectionInfo = getConnection();
        // Without a connection, database or collection the path is just "array". Otherwise it is
        // connection/database/collection/array, each part sanitized, with the connection and
        // collection names shortened first.
        if (connectionInfo == null || getDatabaseName() == null || getCollectionName() == null) {
            return Paths.get(ARRAY);
        }
        return Paths.get(PathUtils.sanitize(shortenName(connectionInfo.getName(), separator), separator),
                PathUtils.sanitize(getDatabaseName(), separator),
                PathUtils.sanitize(shortenName(getCollectionName(), separator), separator), ARRAY);
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public List listEntries(ExportSession access) {
        // A single entry with an empty name that holds all the elements.
        return Collections.singletonList(new Pair("", new DocumentListDataSource(toDocuments())));
    }

    @Override
    public DataSource openDataSource(Connection2 connection, ColumnLayout runParams) {
        return new DocumentListDataSource(toDocuments());
    }

    @Override
    public String getTypeId() {
        return ARRAY;
    }

    @Override
    public String getSubtitle() {
        return "Array";
    }

    @Override
    public ExportSourceType getExportType() {
        return ExportSourceType.ARRAY;
    }

    @Override
    public Feature getAppFeature() {
        // Gated by the same feature as exporting selected documents.
        return Feature.EXPORT_SELECTED_DOCUMENTS;
    }
}
