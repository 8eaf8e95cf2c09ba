package app.utils;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;

import java.util.Objects;

/**
 * Class to represent a scalar option where value may be null
 */
public final class Option {
    String key;
    String value;
    
    /**
     * Constuct a new option with given key and value
     * @param key cannont be null
     * @param value may be null (to represent a pure flag option)
     */
    public Option(String key, String value) {
        this.key = key;
        this.value = value;
    }
    
    /**
     * Construct a new flag option (value will be null).
     * @param key cannot be null
     */
    public Option(String key) {
        this(key, null);
    }
    
    /**
     * Clone constructor
     * @param other other option instance
     */
    public Option(Option other) {
        this.key = other.key;
        this.value = other.value;
    }
    
    /**
     * No-arg constuctor (for XStream)
     */
    public Option() {}
    
    /**
     * @return true if value is non-null
     */
    public boolean hasValue() {
        return value != null;
    }
    
    /**
     * @return the option key
     */
    public String getKey() {
        return key;
    }
    
    /**
     * @return the value or null
     */
    public String getValue() {
        return value;
    }
    
    @Override
    public String toString() {
        // An empty value prints like a flag, so "k=" is never produced, yet it still differs from
        // null in equals.
        return key + (Strings.isNullOrEmpty(value) ? "" : "="+value);
    }

    @Override
    public boolean equals(Object obj) {
        if (! (obj instanceof Option) ) {
            return false;
        }
        Option other = (Option) obj;
        // Both fields are compared null-safely, so two flag options with equal keys are equal.
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
    
    public static void registerConverters(XStream xstream) {
        xstream.registerConverter(new OptionConverterRegistrar());
        // The short alias "Option" is used as the XML element name when serializing.
        xstream.aliasType("Option", Option.class);
    }
}
