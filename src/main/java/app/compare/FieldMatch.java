/*
 * Pairs a field name with a MatchType and provides value equality and a versioned map form;
 * fromMap reads only the version that toMap writes.
 */
package app.compare;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class FieldMatch {

    // Field names below are looked up by name in registerConverters
    public static final int ld = 1; // map format version

    public String fieldName = "";
    public MatchType lJ = MatchType.ABSOLUTE_PATH; // match type

    public FieldMatch(String fieldName, MatchType matchType) {
        this.fieldName = fieldName;
        this.lJ = matchType;
    }

    public FieldMatch(FieldMatch copy) {
        fieldName = copy.fieldName;
        lJ = copy.lJ;
    }

    @Override
    public int hashCode() {
        // fieldName must be non-null here and in equals, or both throw NullPointerException.
        return 31 * fieldName.hashCode() + lJ.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof FieldMatch)) {
            return false;
        }
        FieldMatch thatObj = (FieldMatch)obj;
        return (this.fieldName.equals(thatObj.fieldName) && this.lJ.equals(thatObj.lJ));
    }

    public Map toMap() {
        Map<String,Object> ret = new HashMap<>();
        ret.put("VERSION", ld);
        ret.put("fieldName", fieldName);
        ret.put("matchType", lJ.name());
        return ret;
    }

    public static FieldMatch fromMap(Map m) {
        int mapVersion = (int)m.get("VERSION");
        // Only version 1 is understood; any other VERSION yields null. VERSION must be an Integer,
        // and an unknown matchType name makes valueOf throw IllegalArgumentException.
        if (mapVersion == 1) {
            String fieldName = (String)m.get("fieldName");
            MatchType matchType = MatchType.valueOf((String)m.get("matchType"));
            return new FieldMatch(fieldName, matchType);
        }
        return null;
    }

    /**
     * Uses the same aliasing scheme as ComparisonConfig: if a field is missing, the error is
     * logged and any later alias is skipped.
     */
    public static void registerConverters(XStream xStream) {
        try {
            xStream.aliasField("dM", FieldMatch.class, FieldMatch.class.getDeclaredField("ld").getName());
            xStream.aliasField("ex", FieldMatch.class, FieldMatch.class.getDeclaredField("lJ").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
