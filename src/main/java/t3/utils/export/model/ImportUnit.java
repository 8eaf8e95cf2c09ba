/*
 * Describes one SQL table imported into a collection: the source connection and table, the column
 * mappings, the import options, and a target inherited from CopyOperation. Saving goes through
 * toMap, and loading goes through CopyOperation.fromMap, which calls read for the unit's own
 * entries. copy is a round trip through the map. addTarget makes sure every target carries a
 * masking item built from the current source schema and table, so the source must be set before
 * the target.
 */
package t3.utils.export.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.ConnectionHandle;
import app.utils.export.DocumentClashMode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnitConfig;
import t3.utils.export.operations.CopyOperation;
import t3.utils.export.operations.TargetOptions;
import t3.utils.export.options.ImportOptions;

/**
 * One SQL table imported into a collection: the SQL source (saved SQL connection, catalog, schema,
 * table), how its columns map to fields, the conversion options and the target collection with
 * its data masking. Saved as a map in the import job.
 */
public class ImportUnit extends CopyOperation {

    /**
     * Returned by getType to identify this kind of operation.
     */
    public static final String TYPE = "sqlTable";

    private UUID sourceConnectionId;

    private String sourceCatalog;

    private String sourceSchema;

    private String sourceTable;

    /** The column mappings; null until a table schema was read. */
    private List<FieldMapping> fieldMappings;

    /**
     * Starts with default options; read replaces them with the saved ones.
     */
    private ImportOptions options = new ImportOptions();

    /**
     * One line of the unit's description, as confirmation dialogs list it.
     */
    public static final class Description {

        public final String description;

        Description(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    public ImportUnit() {
        super(null);
    }

    @Override
    protected String getType() {
        return TYPE;
    }

    /**
     * Sets the target collection. A target without data masking gets an empty masking item, so
     * the unit always has one.
     */
    public void addTarget(TargetOptions target) {
        // The default masking config captures sourceSchema and sourceTable as they are now;
        // changing the source later does not update it.
        if (target.getMaskingItem() == null) {
            target.withMaskingUnit(new MaskingItem(new MaskingUnitConfig(sourceSchema, sourceTable,
                    target.getDatabase(), target.getCollection())));
        }
        setTarget(target);
    }

    public UUID getTargetConnectionId() {
        return getTarget() == null ? null : getTarget().getConnectionId();
    }

    public String getTargetDatabase() {
        return getTarget() == null ? null : getTarget().getDatabase();
    }

    public String getTargetCollection() {
        return getTarget() == null ? null : getTarget().getCollection();
    }

    public DocumentClashMode getInsertionMode() {
        // Without a target the insertion mode reads as OVERWRITE_EXISTING.
        return getTarget() == null ? DocumentClashMode.OVERWRITE_EXISTING : getTarget().getInsertionMode();
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public String getSourceCatalog() {
        return sourceCatalog;
    }

    public void setSourceCatalog(String sourceCatalog) {
        this.sourceCatalog = sourceCatalog;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }

    /**
     * The column mappings chosen for the table, or null when none were made yet (all columns are
     * then imported under their own names).
     */
    public List<FieldMapping> getFilter() {
        return fieldMappings;
    }

    /**
     * Sets the column mappings; the mappings are copied, null clears them.
     */
    public void setFieldMappings(List<? extends FieldMapping> mappings) {
        // null keeps the "no mappings yet" state, which differs from an empty list.
        if (mappings == null) {
            this.fieldMappings = null;
            return;
        }
        List<FieldMapping> copy = new ArrayList<>();
        for (FieldMapping mapping : mappings) {
            // Each copy is a plain FieldMapping (see FieldMapping.copy), so later edits to table
            // rows do not change the unit.
            copy.add(mapping.copy());
        }
        this.fieldMappings = copy;
    }

    public ImportOptions getOptions() {
        return options;
    }

    /**
     * "catalog.schema.table" without the parts that are not set.
     */
    public String getSourceName() {
        StringBuilder name = new StringBuilder();
        // Unset and empty parts are skipped; catalog null, schema "dbo" and table "orders" give
        // "dbo.orders".
        for (String part : new String[] {sourceCatalog, sourceSchema, sourceTable}) {
            if (part != null && !part.isEmpty()) {
                if (name.length() > 0) {
                    name.append('.');
                }
                name.append(part);
            }
        }
        return name.toString();
    }

    @Override
    public String getLabel() {
        return getSourceName() + " -> " + getTargetDatabase() + "." + getTargetCollection();
    }

    /**
     * Describes the unit for confirmation dialogs: the source table and the target collection of
     * the given connection.
     */
    public List<Description> describeFields(ConnectionHandle targetConnection) {
        // Without a table the line reads "(no table)"; otherwise the dotted source name is used.
        String table = sourceTable == null ? "(no table)" : getSourceName();
        // A target needs both database and collection; with connection "local", database "shop"
        // and collection "orders" the line reads "dbo.orders -> local > shop.orders".
        String target = getTargetDatabase() == null || getTargetCollection() == null ? "(no target)"
                : (targetConnection == null ? "" : targetConnection.getName() + " > ")
                        + getTargetDatabase() + "." + getTargetCollection();
        return Collections.singletonList(new Description(table + " -> " + target));
    }

    public ImportUnit copy() {
        // The map round trip yields an independent unit, including its mappings and options.
        return fromMap(toMap());
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // The UUID is stored as text; read parses it back with UUID.fromString.
        map.put("sourceConnectionId", sourceConnectionId == null ? null : sourceConnectionId.toString());
        map.put("sourceCatalog", sourceCatalog);
        map.put("sourceSchema", sourceSchema);
        map.put("sourceTable", sourceTable);
        // Mappings are written only when set, so a unit without mappings reads back with null.
        if (fieldMappings != null) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (FieldMapping mapping : fieldMappings) {
                list.add(mapping.toMap());
            }
            map.put("fieldMappings", list);
        }
        map.put("options", options.toMap());
        return map;
    }

    /**
     * Rebuilds a unit from {@link #toMap()}, keeping its id.
     */
    public static ImportUnit fromMap(Map<?, ?> map) {
        return (ImportUnit) CopyOperation.fromMap(null, map);
    }

    /**
     * Reads the unit's own entries; {@link CopyOperation#fromMap} sets the id.
     */
    public static ImportUnit read(Map<?, ?> map) {
        ImportUnit unit = new ImportUnit();
        Object id = map.get("sourceConnectionId");
        // A missing id stays null; an id that is not a UUID string makes fromString throw.
        unit.sourceConnectionId = id == null ? null : UUID.fromString(id.toString());
        unit.sourceCatalog = (String) map.get("sourceCatalog");
        unit.sourceSchema = (String) map.get("sourceSchema");
        unit.sourceTable = (String) map.get("sourceTable");
        Object mappings = map.get("fieldMappings");
        // Anything other than a list leaves fieldMappings null, the "no mappings yet" state.
        if (mappings instanceof List) {
            unit.fieldMappings = new ArrayList<>();
            for (Object m : (List<?>) mappings) {
                unit.fieldMappings.add(FieldMapping.fromMap((Map<?, ?>) m));
            }
        }
        unit.options = ImportOptions.fromMap((Map<?, ?>) map.get("options"));
        Object target = map.get("target");
        // The target is added after the source fields are set, so its default masking config gets
        // the saved schema and table.
        if (target instanceof Map) {
            unit.addTarget(TargetOptions.fromMap((Map<?, ?>) target));
        }
        return unit;
    }
}
