/*
 * Holds the immutable text written before and after a date's ISO text. isoDate gives the shell's
 * ISODate("...") wrapper, which ShellDateSerializer uses by default, and of accepts any pair. No
 * equals is defined, so two formats with the same parts are still different objects.
 */
package t3.utils.serial.bson.writer.format;

/**
 * Template for formatting Date/DateTime values.
 */
public class DateTimeFormat {
    private final String prefix;
    private final String suffix;
    
    private DateTimeFormat(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
    
    /**
     * The prefix ends and the suffix starts with a double quote, so the date text between them is
     * written unquoted.
     */
    public static DateTimeFormat isoDate() {
        return new DateTimeFormat("ISODate(\"", "\")");
    }
    
    /**
     * The parts are stored as given, nulls included.
     */
    public static DateTimeFormat of(String prefix, String suffix) {
        return new DateTimeFormat(prefix, suffix);
    }
    
    public String getPrefix() { return prefix; }
    public String getSuffix() { return suffix; }
    
    @Override
    public String toString() {
        // %s prints a null part as null, so even of(null, null) yields readable toString text.
        return String.format("DateTimeFormat{prefix='%s', suffix='%s'}", prefix, suffix);
    }
}
