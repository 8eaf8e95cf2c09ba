package t3.utils.export.model;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.document.ArrayCreationMode;
import t3.utils.export.options.ImportOptions;
import t3.utils.export.options.NullValueMode;

/**
 * Turns the rows of a SQL table into documents following an import unit's column mappings and
 * options.
 */
public final class RowConverter {

    private final List<FieldMapping> mappings;
    private final ImportOptions options;

    /**
     * @param mappings the column mappings, or null to import every column under its own name
     */
    public RowConverter(List<FieldMapping> mappings, ImportOptions options) {
        this.mappings = mappings;
        this.options = options;
    }

    /**
     * The query that reads the unit's table: "SELECT * FROM catalog.schema.table", quoted the way
     * the database wants.
     */
    public static String selectAll(Connection connection, String catalog, String schema, String table)
            throws SQLException {
        // JDBC gives a space when quoting is not supported, so a blank or null string means names
        // are written unquoted.
        String quote = connection.getMetaData().getIdentifierQuoteString();
        quote = quote == null || quote.isBlank() ? "" : quote.trim();
        StringBuilder name = new StringBuilder();
        // Null or empty parts are skipped, so with no catalog and schema "s" the name is just
        // "s"."t" (with quote "), and no leading dot appears.
        for (String part : new String[] {catalog, schema, table}) {
            if (part != null && !part.isEmpty()) {
                if (name.length() > 0) {
                    name.append('.');
                }
                // A quote inside a part is doubled, e.g. with quote " the table a"b becomes
                // "a""b". With no quote string the part is written as it stands.
                name.append(quote).append(quote.isEmpty() ? part : part.replace(quote, quote + quote)).append(quote);
            }
        }
        return "SELECT * FROM " + name;
    }

    /**
     * Converts the current row of the result set.
     *
     * @throws IllegalArgumentException when a value cannot be converted to its target type
     */
    public Document toDocument(ResultSet row) throws SQLException {
        ResultSetMetaData meta = row.getMetaData();
        // Keys are column labels; if two columns share a label, the later index wins.
        Map<String, Integer> columnIndex = new LinkedHashMap<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            columnIndex.put(meta.getColumnLabel(i), i);
        }
        // Without mappings, each column maps to a field of its own label, is included, and uses
        // the natural target type of its JDBC type.
        List<FieldMapping> fields = mappings;
        if (fields == null) {
            fields = new ArrayList<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                int type = meta.getColumnType(i);
                fields.add(new FieldMapping(meta.getColumnLabel(i), meta.getColumnTypeName(i), type,
                        meta.getColumnLabel(i), TargetType.forJdbcType(type), true));
            }
        }
        Document document = new Document();
        for (FieldMapping field : fields) {
            Integer index = columnIndex.get(field.getColumnName());
            // Excluded mappings, and mappings whose column label is not in this result set, are
            // skipped without error.
            if (!field.isIncluded() || index == null) {
                continue;
            }
            Object value = row.getObject(index);
            // Under OMIT a SQL NULL leaves the field out; any other mode lets convert return null,
            // which is then stored.
            if (value == null && options.getNullValueMode() == NullValueMode.OMIT) {
                continue;
            }
            // A mapping without a target type falls back to its JDBC type's natural type, and one
            // without a field name uses the column name.
            TargetType type = field.getTargetType() == null ? TargetType.forJdbcType(field.getJdbcType())
                    : field.getTargetType();
            put(document, field.getFieldName() == null ? field.getColumnName() : field.getFieldName(),
                    type.convert(value));
        }
        return document;
    }

    /**
     * Writes one value into the document, following the embedding and array options; later calls
     * for the same row build on the documents and lists made by earlier ones.
     */
    private void put(Document document, String fieldName, Object value) {
        Document parent = document;
        String name = fieldName;
        // The check is indexOf('.') > 0, so a name starting with a dot is stored flat. With
        // embedding on, "address.city" gives {address: {city: v}}, and an existing non-document
        // value under "address" is replaced by a new document.
        if (options.isEmbeddedDocumentCreation() && fieldName.indexOf('.') > 0) {
            String[] parts = fieldName.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                Object child = parent.get(parts[i]);
                if (!(child instanceof Document)) {
                    child = new Document();
                    parent.put(parts[i], child);
                }
                parent = (Document) child;
            }
            name = parts[parts.length - 1];
        }
        // Only under INDEXED_FIELDS, and only when ArrayCreationMode.indexOf gives a non-negative
        // index, does the value go into a list under the base name. An existing non-list value
        // there is replaced by a new list.
        int index = ArrayCreationMode.indexOf(name);
        if (options.getArrayCreationMode() == ArrayCreationMode.INDEXED_FIELDS && index >= 0) {
            String base = ArrayCreationMode.baseName(name);
            Object array = parent.get(base);
            if (!(array instanceof List)) {
                array = new ArrayList<>();
                parent.put(base, array);
            }
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) array;
            // The list is padded with nulls, so index 2 into an empty list gives [null, null, v];
            // a later value for the same index overwrites the earlier one.
            while (list.size() <= index) {
                list.add(null);
            }
            list.set(index, value);
            return;
        }
        parent.put(name, value);
    }
}
