/*
 * Holds the immutable prefix and suffix written around a Symbol's text: Symbol("..."),
 * Symbol(...), a plain quoted string, or any pair supplied through of. defaults and unquoted are
 * only aliases for the factories they call.
 */
package t3.utils.serial.bson.writer.format;

/**
 * Template for formatting Symbol values.
 */
public class SymbolFormat {
    private final String prefix;
    private final String suffix;
    
    /**
     * Instances are immutable and built only through the static factories. of() stores its
     * arguments unchecked, nulls included.
     */
    private SymbolFormat(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
    
    /**
     * Quoting lives in the prefix and suffix themselves. symbolBare and symbolQuoted differ only
     * by the double quotes.
     */
    public static SymbolFormat symbolQuoted() {
        return new SymbolFormat("Symbol(\"", "\")");
    }
    
    public static SymbolFormat symbolBare() {
        return new SymbolFormat("Symbol(", ")");
    }
    
    public static SymbolFormat stringQuoted() {
        // Writes a symbol as an ordinary double-quoted string, without the Symbol wrapper.
        return new SymbolFormat("\"", "\"");
    }
    
    /** The writers' default: Symbol("..."). */
    public static SymbolFormat defaults() {
        // Each call builds a new object and no equals is defined, so compare formats by their
        // prefix and suffix, not by identity.
        return symbolQuoted();
    }

    /** Symbol(...) without quotes. */
    public static SymbolFormat unquoted() {
        return symbolBare();
    }

    public static SymbolFormat of(String prefix, String suffix) {
        return new SymbolFormat(prefix, suffix);
    }
    
    public String getPrefix() { return prefix; }
    public String getSuffix() { return suffix; }
    
    @Override
    public String toString() {
        // %s prints a null part as null, so of(null, null) still yields readable text.
        return String.format("SymbolFormat{prefix='%s', suffix='%s'}", prefix, suffix);
    }
}
