package t3.utils.extjson.settings;

/**
 * Template for formatting Symbol values.
 */
public class SymbolFormatTemplate {
    private final String prefix;
    private final String suffix;
    
    /**
     * Instances are immutable and built only through the static factories. of() stores its
     * arguments unchecked, nulls included.
     */
    private SymbolFormatTemplate(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
    
    /**
     * Quoting lives in the prefix and suffix themselves. symbolBare and symbolQuoted differ only
     * by the double quotes.
     */
    public static SymbolFormatTemplate symbolQuoted() {
        return new SymbolFormatTemplate("Symbol(\"", "\")");
    }
    
    public static SymbolFormatTemplate symbolBare() {
        return new SymbolFormatTemplate("Symbol(", ")");
    }
    
    public static SymbolFormatTemplate stringQuoted() {
        return new SymbolFormatTemplate("\"", "\"");
    }
    
    public static SymbolFormatTemplate of(String prefix, String suffix) {
        return new SymbolFormatTemplate(prefix, suffix);
    }
    
    public String getPrefix() { return prefix; }
    public String getSuffix() { return suffix; }
    
    @Override
    public String toString() {
        return String.format("SymbolFormatTemplate{prefix='%s', suffix='%s'}", prefix, suffix);
    }
}
