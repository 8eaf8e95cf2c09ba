/*
 * XStream converter for Class values that name masking configuration info types. Writing replaces
 * a known class with its short alias and falls back to reflection-based output when no alias
 * matches. Reading resolves the stored text against the alias table, then the legacy-name table,
 * then the inherited reflection behavior. Both tables are filled once in static initializers and
 * are only read afterwards.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A converter that writes DMConfigurationInfo classes as short alias names and
 * reads aliases as well as legacy class names in the format
 * t3.eldanex.a.c.a.a.ea, t3.eldanex.a.c.a.a.dz ... back into actual classes.
 */
public class DMConfigurationInfoConverter extends ReflectionConverter {

    /**
     * Maps alias text to a class. Marshal searches it by value and unmarshal by key. The map is
     * raw, so entries are cast on the way out.
     */
    private final static Map aliasToClass;
    /**
     * Maps legacy name text to a class and is consulted only when reading. It has no
     * RandomStringInfo entry, so that class is resolved only through its alias.
     */
    private final static Map legacyNameToClass;

    static {
        aliasToClass = new HashMap();
        aliasToClass.put("SubtractNumericValueInfo", SubtractNumericValueInfo.class);
        aliasToClass.put("SubstitutionStringInfo", SubstitutionStringInfo.class);
        aliasToClass.put("ShowFirstCharsInfo", ShowFirstCharsInfo.class);
        aliasToClass.put("ShowLastCharsInfo", ShowLastCharsInfo.class);
        aliasToClass.put("FixedDateInfo", FixedDateInfo.class);
        aliasToClass.put("AddNumericValueInfo", AddNumericValueInfo.class);
        aliasToClass.put("BooleanSubstitutionInfo", BooleanSubstitutionInfo.class);
        aliasToClass.put("NegateBoolValInfo", NegateBoolValInfo.class);
        aliasToClass.put("NumericSubstitutionInfo", NumericSubstitutionInfo.class);
        aliasToClass.put("RandomDateInfo", RandomDateInfo.class);
        aliasToClass.put("RegexValueInfo", RegexValueInfo.class);
        aliasToClass.put("RandomStringInfo", RandomStringInfo.class);
    }

    static {
        legacyNameToClass = new HashMap();
        legacyNameToClass.put("t3.eldanex.a.c.a.a.ea", SubtractNumericValueInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.dz", SubstitutionStringInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.dw", ShowFirstCharsInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.dx", ShowLastCharsInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.de", FixedDateInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.a", AddNumericValueInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.b", BooleanSubstitutionInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.dk", NegateBoolValInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.dl", NumericSubstitutionInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.dm", RandomDateInfo.class);
        legacyNameToClass.put("t3.eldanex.a.c.a.a.dn", RegexValueInfo.class);
    }

    public DMConfigurationInfoConverter(Mapper mapper, ReflectionProvider reflectionProvider) {
        // Passes Class.class as the parent converter's handled type, which matches marshal casting
        // every value it receives to Class.
        super(mapper, reflectionProvider, Class.class);
    }

    public void marshal(Object o, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {
        // Only classes assignable to DMConfigurationInfo are written. For any other Class value
        // this method writes nothing at all.
        if (DMConfigurationInfo.class.isAssignableFrom((Class) o)) {
            // Write the alias of the class if it has one
            Optional<Map.Entry> found = aliasToClass.entrySet().stream().filter(c -> ((Map.Entry) c).getValue().equals(o)).findFirst();
            // The lookup is a linear scan of entries by value. For FixedDateInfo.class the match
            // is the entry keyed "FixedDateInfo", and that key becomes the node text. With no
            // match, the class goes through the reflection path instead.
            Map.Entry className = found.orElse(null);
            if (className == null) {
                super.marshal(o, hierarchicalStreamWriter, marshallingContext);
            } else {
                hierarchicalStreamWriter.setValue((String) className.getKey());
            }
        }
    }

    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {

        // Look the name up as an alias first, then as a legacy class name
        String className = hierarchicalStreamReader.getValue();
        // Example: text "FixedDateInfo" hits the alias table, while text "t3.eldanex.a.c.a.a.de"
        // misses it and hits the legacy table. Both yield FixedDateInfo.class.
        Class convertedClass = (Class) aliasToClass.get(className);
        if (convertedClass == null) {
            convertedClass = (Class) legacyNameToClass.get(className);
        }
        if (convertedClass == null) {
            // Use the default behavior.
            return super.unmarshal(hierarchicalStreamReader, unmarshallingContext);
        } else {
            return convertedClass;
        }
    }

    public boolean canConvert(Class type) {
        // Holds when DMConfigurationInfo.class is itself an instance of the given type. For
        // example, this is true for Class.class or Object.class.
        return type.isInstance(DMConfigurationInfo.class);
    }
}
