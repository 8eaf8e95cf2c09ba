package t3.utils.extjson.settings;

/**
 * Template for formatting Date/DateTime values.
 */
public class DateFormatTemplate {
    private final String prefix;
    private final String suffix;
    
    private DateFormatTemplate(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
    
    /**
     * The prefix ends and the suffix starts with a double quote, so the date text between them is
     * written unquoted.
     */
    public static DateFormatTemplate isoDate() {
        return new DateFormatTemplate("ISODate(\"", "\")");
    }
    
    /**
     * The parts are stored as given, nulls included.
     */
    public static DateFormatTemplate of(String prefix, String suffix) {
        return new DateFormatTemplate(prefix, suffix);
    }
    
    public String getPrefix() { return prefix; }
    public String getSuffix() { return suffix; }
    
    @Override
    public String toString() {
        return String.format("DateFormatTemplate{prefix='%s', suffix='%s'}", prefix, suffix);
    }
}
