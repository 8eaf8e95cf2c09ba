/*
 * Names the BSON-side types a SQL column can be written as. forJdbcType picks the default type for
 * a java.sql.Types code. convert turns a value from ResultSet.getObject into the Java object for
 * the type: Integer, Long, Double, Decimal128, Boolean, Date, Binary or String. RowConverter calls
 * both for every field of every row.
 */
package t3.utils.export.model;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

import org.bson.types.Binary;
import org.bson.types.Decimal128;

/**
 * The BSON type a SQL column is written as.
 */
public enum TargetType {

    STRING("String"),
    INT32("Int32"),
    INT64("Int64"),
    DOUBLE("Double"),
    DECIMAL128("Decimal128"),
    BOOLEAN("Boolean"),
    DATE("Date"),
    BINARY("Binary");

    /**
     * Display name, e.g. "Int32" for INT32.
     */
    private final String label;

    TargetType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The natural target type of a column of the given {@link java.sql.Types JDBC type}.
     */
    public static TargetType forJdbcType(int jdbcType) {
        // Any code not listed, such as CHAR, VARCHAR, CLOB or OTHER, falls to STRING; TIME columns
        // map to DATE as well.
        switch (jdbcType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return INT32;
            case Types.BIGINT:
                return INT64;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return DOUBLE;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return DECIMAL128;
            case Types.BIT:
            case Types.BOOLEAN:
                return BOOLEAN;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DATE;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return BINARY;
            default:
                return STRING;
        }
    }

    /**
     * Converts a JDBC value to this type; null stays null.
     *
     * @throws IllegalArgumentException when the value cannot be converted
     */
    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        try {
            switch (this) {
                case INT32:
                    // Numbers are narrowed without error, so a long 4294967297 gives 1 and 3.9
                    // gives 3. Text is trimmed and parsed, so " 42 " gives 42, while "4.2" throws
                    // NumberFormatException, which is an IllegalArgumentException.
                    return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
                case INT64:
                    return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
                case DOUBLE:
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
                case DECIMAL128:
                    // A non-BigDecimal value goes through its text, so a Double 0.1 becomes the
                    // decimal "0.1" rather than its exact binary value.
                    return new Decimal128(value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim()));
                case BOOLEAN:
                    if (value instanceof Boolean) {
                        return value;
                    }
                    if (value instanceof Number) {
                        // intValue truncates first, so 2 gives true but 0.5 gives false.
                        return ((Number) value).intValue() != 0;
                    }
                    // parseBoolean never throws: only "true" in any case gives true, while "1" or
                    // "yes" give false.
                    return Boolean.parseBoolean(value.toString().trim());
                case DATE:
                    if (value instanceof Date) {
                        // A new plain Date is built from the milliseconds, so java.sql.Date and
                        // Timestamp lose their subclass and any nanoseconds below a millisecond.
                        return new Date(((Date) value).getTime());
                    }
                    if (value instanceof java.time.LocalDateTime) {
                        // LocalDateTime and LocalDate carry no zone and are read in the JVM's
                        // default zone, so the stored instant depends on the machine's zone.
                        return Date.from(((java.time.LocalDateTime) value).atZone(java.time.ZoneId.systemDefault()).toInstant());
                    }
                    if (value instanceof java.time.LocalDate) {
                        return Date.from(((java.time.LocalDate) value).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
                    }
                    if (value instanceof java.time.OffsetDateTime) {
                        return Date.from(((java.time.OffsetDateTime) value).toInstant());
                    }
                    // SQLite keeps dates as milliseconds (as the migration to SQL writes them) or as text
                    if (value instanceof Number) {
                        return new Date(((Number) value).longValue());
                    }
                    if (value instanceof String && !((String) value).isBlank()) {
                        // Replacing 'T' lets ISO text with a T separator parse. Ten-character
                        // date-only text gets midnight appended. Any other format makes
                        // Timestamp.valueOf throw IllegalArgumentException.
                        String text = ((String) value).trim().replace('T', ' ');
                        return new Date(java.sql.Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text).getTime());
                    }
                    // Blank strings and values of other types end here.
                    throw new IllegalArgumentException("Not a date: " + value);
                case BINARY:
                    if (value instanceof byte[]) {
                        return new Binary((byte[]) value);
                    }
                    if (value instanceof java.sql.Blob) {
                        java.sql.Blob blob = (java.sql.Blob) value;
                        // Blob positions start at 1; the whole length is read, cast to int.
                        return new Binary(blob.getBytes(1, (int) blob.length()));
                    }
                    throw new IllegalArgumentException("Not binary data: " + value);
                default:
                    // A CLOB is read whole from position 1; every other value becomes its
                    // toString.
                    if (value instanceof java.sql.Clob) {
                        java.sql.Clob clob = (java.sql.Clob) value;
                        return clob.getSubString(1, (int) clob.length());
                    }
                    return value.toString();
            }
        } catch (java.sql.SQLException e) {
            // The SQLException from reading a Blob or Clob is rewrapped, so callers of convert
            // only need to handle IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
