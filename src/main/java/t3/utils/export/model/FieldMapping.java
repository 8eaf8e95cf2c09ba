/*
 * Describes how one SQL column is imported and turns that description into a map and back for
 * saving. toMap writes the target type as its enum name. fromMap fills in defaults for absent
 * entries, so older or partial maps still load. Subclasses write the protected fields directly.
 */
package t3.utils.export.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How one column of a SQL table is imported: the column, its SQL type, the field name it is
 * written to (dotted names make embedded documents), the BSON type and whether it is imported.
 */
public class FieldMapping {

    protected String columnName;

    protected String sqlType;

    /**
     * A java.sql.Types code; fromMap falls back to Types.VARCHAR when none is stored.
     */
    protected int jdbcType;

    protected String fieldName;

    protected TargetType targetType;

    /**
     * Columns are included unless something says otherwise; fromMap keeps that default.
     */
    protected boolean included = true;

    /**
     * Lets subclasses start empty and fill the protected fields themselves.
     */
    protected FieldMapping() {
    }

    public FieldMapping(String columnName, String sqlType, int jdbcType, String fieldName, TargetType targetType,
            boolean included) {
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.jdbcType = jdbcType;
        this.fieldName = fieldName;
        this.targetType = targetType;
        this.included = included;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getSqlType() {
        return sqlType;
    }

    public int getJdbcType() {
        return jdbcType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public boolean isIncluded() {
        return included;
    }

    /**
     * Always returns a plain FieldMapping, so a subclass instance copied here keeps only these six
     * values.
     */
    public FieldMapping copy() {
        return new FieldMapping(columnName, sqlType, jdbcType, fieldName, targetType, included);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("column", columnName);
        map.put("sqlType", sqlType);
        map.put("jdbcType", jdbcType);
        map.put("field", fieldName);
        // Stored as the enum name so fromMap can read it back with valueOf.
        map.put("targetType", targetType == null ? null : targetType.name());
        map.put("included", included);
        return map;
    }

    public static FieldMapping fromMap(Map<?, ?> map) {
        Object type = map.get("targetType");
        Object jdbc = map.get("jdbcType");
        // A missing jdbcType gives VARCHAR and a missing targetType gives STRING. An unknown type
        // name makes valueOf throw IllegalArgumentException. included is false only for
        // Boolean.FALSE, so the string "false" still counts as included.
        return new FieldMapping((String) map.get("column"), (String) map.get("sqlType"),
                jdbc instanceof Number ? ((Number) jdbc).intValue() : java.sql.Types.VARCHAR,
                (String) map.get("field"), type == null ? TargetType.STRING : TargetType.valueOf(type.toString()),
                !Boolean.FALSE.equals(map.get("included")));
    }
}
