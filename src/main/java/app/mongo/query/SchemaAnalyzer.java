/*
 * Converts a schema analysis result into nested maps, ready for JSON, that describe each field's
 * name, presence, types and nested structure. buildReport starts the recursion at the top-level
 * fields. analyzeFields and analyzeField call addTypeDetails, which reaches object fields and
 * array element objects by calling analyzeFields again with depth plus one. One SchemaStats
 * instance is passed down the whole walk to count emitted fields and fields with several types.
 * LinkedHashMap keeps output keys in insertion order.
 */
package app.mongo.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dbdoc.utils.document.FieldType;

public class SchemaAnalyzer {
    /**
     * Depths 0 through 10 are analyzed. A field list at depth 11 or deeper comes back empty, so at
     * most eleven nesting levels appear.
     */
    private static final int MAX_DEPTH = 10;
    /**
     * Fields whose presence is below this value are left out of the report and are not counted in
     * the stats.
     */
    private static final double MIN_PRESENCE = 0.001;
    private static final double ROUNDING_BASE = 10;
    /**
     * Together with ROUNDING_BASE, this turns a fraction into a percentage with one decimal place;
     * see analyzeField.
     */
    private static final int PERMILLE = 1000;
    /**
     * Several field types share one label: for example, all UUID variants map to uuid, and the NaN
     * and infinity types map to double. Types not listed here fall back to their lowercased enum
     * name in typeName.
     */
    private static final Map TYPE_NAMES = Map.ofEntries(
            Map.entry(FieldType.OBJECT, "object"),
            Map.entry(FieldType.ARRAY, "array"),
            Map.entry(FieldType.STRING, "string"),
            Map.entry(FieldType.NUMBER, "double"),
            Map.entry(FieldType.NUMBER_INT, "int32"),
            Map.entry(FieldType.NUMBER_LONG, "int64"),
            Map.entry(FieldType.NUMBER_DECIMAL, "decimal128"),
            Map.entry(FieldType.BOOLEAN, "bool"),
            Map.entry(FieldType.DATE, "date"),
            Map.entry(FieldType.ISODATE, "date"),
            Map.entry(FieldType.TIMESTAMP, "timestamp"),
            Map.entry(FieldType.OBJECT_ID, "objectId"),
            Map.entry(FieldType.BINARY, "binary"),
            Map.entry(FieldType.HEXADECIMAL, "binary"),
            Map.entry(FieldType.REGEX, "regex"),
            Map.entry(FieldType.CODE, "code"),
            Map.entry(FieldType.CODE_WITH_SCOPE, "code"),
            Map.entry(FieldType.CODEWSCOPE, "code"),
            Map.entry(FieldType.NULL, "null"),
            Map.entry(FieldType.UNDEFINED, "undefined"),
            Map.entry(FieldType.DBREF, "dbref"),
            Map.entry(FieldType.MIN_KEY, "minKey"),
            Map.entry(FieldType.MIN_KEY_BRACE, "minKey"),
            Map.entry(FieldType.MAX_KEY, "maxKey"),
            Map.entry(FieldType.MAX_KEY_BRACE, "maxKey"),
            Map.entry(FieldType.MULTIPLE, "mixed"),
            Map.entry(FieldType.MIXED, "mixed"),
            Map.entry(FieldType.UUID, "uuid"),
            Map.entry(FieldType.LUUID, "uuid"),
            Map.entry(FieldType.CSUUID, "uuid"),
            Map.entry(FieldType.JUUID, "uuid"),
            Map.entry(FieldType.PYUUID, "uuid"),
            Map.entry(FieldType.SYMBOL, "symbol"),
            Map.entry(FieldType.NAN, "double"),
            Map.entry(FieldType.INFINITY, "double"),
            Map.entry(FieldType.PLUS_INFINITY, "double"),
            Map.entry(FieldType.MINUS_INFINITY, "double"),
            Map.entry(FieldType.FUNCTION, "code"),
            Map.entry(FieldType.TRUE, "bool"),
            Map.entry(FieldType.FALSE, "bool"),
            Map.entry(FieldType.UNKNOWN, "unknown"));

    public Map buildReport(t3.schema.result.SchemaReport window) {
        LinkedHashMap report = new LinkedHashMap();
        report.put("database", window.getDatabaseName());
        report.put("collection", window.getCollectionName());
        report.put("docsAnalyzed", window.getDocsAnalyzed());
        report.put("totalDocs", window.getTotalDocs());
        report.put("durationMs", window.getDurationMs());
        // The aborted key appears only when the analysis was aborted; no false entry is ever
        // written.
        if (window.isAborted()) {
            report.put("aborted", true);
        }
        t3.schema.analysis.FieldNode root = window.root;
        // Without a root, or without its top-level object entry, the report has only the summary
        // keys and no fields or stats.
        if (root != null) {
            t3.schema.analysis.ObjectFieldEntry database = root.getDatabase();
            if (database != null) {
                SchemaStats stats = new SchemaStats();
                report.put("fields", analyzeFields(database.getFields(), 0, stats));
                LinkedHashMap statsMap = new LinkedHashMap();
                statsMap.put("totalFields", Integer.valueOf(stats.totalFields));
                statsMap.put("fieldsWithMultipleTypes", Integer.valueOf(stats.fieldsWithMultipleTypes));
                report.put("stats", statsMap);
            }
        }
        return report;
    }

    private boolean shouldStopDepth(Collection children, int depth) {
        return depth > MAX_DEPTH || children == null || children.isEmpty();
    }

    private List analyzeFields(Collection children, int depth, SchemaStats stats) {
        // A null or empty collection also returns an empty list, which callers use to leave out
        // the fields key.
        if (shouldStopDepth(children, depth)) {
            return List.of();
        }
        ArrayList arrayList = new ArrayList(children.size());
        for (t3.schema.analysis.FieldNode child : (Collection<t3.schema.analysis.FieldNode>) children) {
            if (child.getPresence() < MIN_PRESENCE) {
                continue;
            }
            Map field = analyzeField(child, depth, stats);
            if (field != null) {
                arrayList.add(field);
            }
        }
        return arrayList;
    }

    private Map analyzeField(t3.schema.analysis.FieldNode child, int depth, SchemaStats stats) {
        // The field is counted before its types are examined, so it is counted once even when it
        // has several types. Nested fields add their own counts through the recursive calls.
        stats.totalFields++;
        LinkedHashMap result = new LinkedHashMap();
        result.put("name", child.getName());
        // Example: presence 0.12345 times 1000 is 123.45, which rounds to 123; divided by 10.0
        // this gives 12.3, shown as 12.3%.
        result.put("presence", (Math.round(child.getPresence() * PERMILLE) / ROUNDING_BASE) + "%");
        Collection types = child.getTypes();
        // Exactly one type is written flat under the type key. Any other count, including zero,
        // takes the multi-type branch, which writes a types list and hasTypeConflict.
        if (types.size() == 1) {
            t3.schema.analysis.FieldEntry fieldEntry = (t3.schema.analysis.FieldEntry) types.iterator().next();
            result.put("type", typeName(fieldEntry));
            addTypeDetails(result, fieldEntry, depth, stats);
        } else {
            stats.fieldsWithMultipleTypes++;
            ArrayList arrayList = new ArrayList(types.size());
            for (t3.schema.analysis.FieldEntry fieldEntry : (Collection<t3.schema.analysis.FieldEntry>) types) {
                LinkedHashMap typeEntry = new LinkedHashMap();
                typeEntry.put("type", typeName(fieldEntry));
                // Each type's frequency is rounded the same way as presence.
                typeEntry.put("frequency", (Math.round(fieldEntry.getFrequency() * PERMILLE) / ROUNDING_BASE) + "%");
                addTypeDetails(typeEntry, fieldEntry, depth, stats);
                arrayList.add(typeEntry);
            }
            result.put("types", arrayList);
            result.put("hasTypeConflict", true);
        }
        return result;
    }

    /**
     * Only object, array and number entries add details; every other type gets nothing beyond its
     * name.
     */
    private void addTypeDetails(Map map, t3.schema.analysis.FieldEntry type, int depth, SchemaStats stats) {
        if (type instanceof t3.schema.analysis.ObjectFieldEntry) {
            addNestedFields(map, (t3.schema.analysis.ObjectFieldEntry) type, depth, stats);
        } else if (type instanceof t3.schema.analysis.ArrayFieldEntry) {
            addArrayDetails(map, (t3.schema.analysis.ArrayFieldEntry) type, depth, stats);
        } else if (type instanceof t3.schema.analysis.NumberFieldEntry) {
            addNumericTypes(map, (t3.schema.analysis.NumberFieldEntry) type);
        }
    }

    private void addNestedFields(Map map, t3.schema.analysis.ObjectFieldEntry objectType, int depth, SchemaStats stats) {
        List fields = analyzeFields(objectType.getFields(), depth + 1, stats);
        // The fields key is added only when at least one nested field passed the depth and
        // presence filters.
        if (!fields.isEmpty()) {
            map.put("fields", fields);
        }
    }

    private void addArrayDetails(Map map, t3.schema.analysis.ArrayFieldEntry arrayType, int depth, SchemaStats stats) {
        Map arrayDetails = analyzeArrayElements(arrayType, depth, stats);
        if (!arrayDetails.isEmpty()) {
            map.put("arrayElements", arrayDetails);
        }
    }

    private void addNumericTypes(Map map, t3.schema.analysis.NumberFieldEntry numericType) {
        ArrayList arrayList = new ArrayList();
        // A numericTypes list appears only when more than one numeric subtype was actually seen,
        // meaning its count is above zero.
        for (t3.schema.analysis.FieldEntry fieldEntry : numericType.getNumericTypes()) {
            if (fieldEntry.getCount() > 0) {
                arrayList.add(fieldEntry.getFieldType().toString().toLowerCase());
            }
        }
        if (arrayList.size() > 1) {
            map.put("numericTypes", arrayList);
        }
    }

    /**
     * Gathers element details and the average length into one map; addArrayDetails drops the map
     * when both are absent.
     */
    private Map analyzeArrayElements(t3.schema.analysis.ArrayFieldEntry arrayType, int depth, SchemaStats stats) {
        LinkedHashMap result = new LinkedHashMap();
        t3.schema.analysis.FieldNode element = arrayType.getElement();
        if (element != null) {
            addArrayElementDetails(result, element, depth, stats);
        }
        addAverageLength(result, arrayType);
        return result;
    }

    private void addArrayElementDetails(Map map, t3.schema.analysis.FieldNode element, int depth, SchemaStats stats) {
        Collection elemTypes = element.getTypes();
        // A single element type gives elementType and, for objects, nested fields. Several element
        // types give elementTypes with mixedTypes. No element types adds nothing.
        if (elemTypes.size() == 1) {
            t3.schema.analysis.FieldEntry elType = (t3.schema.analysis.FieldEntry) elemTypes.iterator().next();
            map.put("elementType", typeName(elType));
            addArrayElementFields(map, elType, depth, stats);
        } else if (elemTypes.size() > 1) {
            addMixedTypes(map, elemTypes);
        }
    }

    private void addArrayElementFields(Map map, t3.schema.analysis.FieldEntry elType, int depth, SchemaStats stats) {
        if (elType instanceof t3.schema.analysis.ObjectFieldEntry) {
            // Element objects are analyzed one level deeper and share the same stats.
            List nestedFields = analyzeFields(((t3.schema.analysis.ObjectFieldEntry) elType).getFields(), depth + 1, stats);
            if (!nestedFields.isEmpty()) {
                map.put("fields", nestedFields);
            }
        }
    }

    private void addMixedTypes(Map map, Collection elemTypes) {
        ArrayList arrayList = new ArrayList(elemTypes.size());
        // Names are listed as typeName returns them, so two variants with the same label, such as
        // two UUID kinds, both appear as uuid.
        for (t3.schema.analysis.FieldEntry elType : (Collection<t3.schema.analysis.FieldEntry>) elemTypes) {
            arrayList.add(typeName(elType));
        }
        map.put("elementTypes", arrayList);
        map.put("mixedTypes", true);
    }

    private void addAverageLength(Map map, t3.schema.analysis.ArrayFieldEntry arrayType) {
        // No average is written for an array entry whose count is zero. Example: 2.345 times 10 is
        // 23.45, which rounds to 23; divided by 10.0 this gives 2.3.
        if (arrayType.getCount() > 0) {
            map.put("avgLength", Math.round(arrayType.getAverageLength() * ROUNDING_BASE) / ROUNDING_BASE);
        }
    }

    /**
     * Falls back to the lowercased enum name, so an unmapped type still gets a label.
     */
    private String typeName(t3.schema.analysis.FieldEntry type) {
        String mapped = (String) TYPE_NAMES.get(type.getFieldType());
        return mapped != null ? mapped : type.getFieldType().toString().toLowerCase();
    }
}
