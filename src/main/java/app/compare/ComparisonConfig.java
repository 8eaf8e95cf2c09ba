/*
 * Holds the settings for comparing a source and a target collection: how records are paired (by
 * the default _id list or by chosen match fields), which fields are compared, the batch size, and
 * how numbers, floats and nulls are treated. Settings round-trip through plain maps. toMap writes
 * every setting, fromMap demands nearly all of them, and fromMapWithIds accepts older or partial
 * maps, fills in defaults and binds the two collection configs to given client config ids. copy
 * relies on that round trip, and registerConverters gives the fields short XStream aliases.
 */
package app.compare;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.store.KeyDifference;
import t3.utils.text.Escapes;

public class ComparisonConfig {

    // Field names below are looked up by name in registerConverters
    private static final int ld = 2; // map format version
    /**
     * Shared by every instance and filled once by the static block below with a single _id entry.
     * getEffectiveMatchFields returns this list itself, and fromMapWithIds builds its fallback
     * match list from it.
     */
    public static final FieldList le = new FieldList(); // default match fields
    /**
     * Used by the constructors, and by fromMapWithIds when no batch size is given or its text does
     * not parse; fromMap uses the literal 1000 instead.
     */
    public static final int lf = 1000; // default batch size
    /**
     * Fallback tolerance in fromMapWithIds when the text is absent or does not parse; fromMap uses
     * the equal literal 1.0E-6. The constructors do not apply it.
     */
    public static final double lg = 1.0E-6; // default float tolerance
    static {
        le.addField(new FieldMatch("_id", MatchType.N_A));
    }

    private final CollectionConfig lh; // source collection config
    private final CollectionConfig li; // target collection config
    /**
     * Kept even while lj is true; getEffectiveMatchFields picks between this list and le.
     */
    private final FieldList lk; // match fields
    private final FieldList lm; // comparison fields
    private final FieldList ln; // ignored fields
    private boolean lj; // match on id
    private FieldSelectionMode ll; // compare mode
    private int lo; // batch size
    private boolean lp; // numbers equal
    private boolean lq; // compare floats with tolerance
    private boolean ls; // treat null as missing

    private double lr; // float comparison tolerance

    /**
     * Null lists are replaced by empty ones so later loops need no null checks. Non-null lists are
     * stored by reference, so the caller and this config share them. lq and lr are left at the
     * Java defaults false and 0.0, not at lg. compareMode is stored as given, and a null here
     * makes hashCode throw.
     */
    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig, boolean matchOnId, FieldList matchFields, FieldSelectionMode compareMode, FieldList comparisonFields, FieldList ignoredFields) {
        this.lh = sourceConfig;
        this.li = targetConfig;
        this.lj = matchOnId;
        this.lk = (matchFields == null) ? new FieldList() : matchFields;
        this.ll = compareMode;
        this.lm = (comparisonFields == null) ? new FieldList() : comparisonFields;
        this.ln = (ignoredFields == null) ? new FieldList() : ignoredFields;
        this.lo = lf;
        this.lp = false;
        this.ls = true;
    }

    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig, boolean matchOnId, FieldList matchFields, FieldSelectionMode compareMode, FieldList comparisonFields, FieldList ignoredFields, int batchSize, boolean numbersEqual, boolean compareFloatsWithTolerance, double floatComparisonTolerance) {
        // Because of this chaining, ls starts true and is overridden only by the twelve-argument
        // constructor.
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields);
        this.lo = batchSize;
        this.lp = numbersEqual;
        this.lq = compareFloatsWithTolerance;
        this.lr = floatComparisonTolerance;
    }

    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig, boolean matchOnId, FieldList matchFields, FieldSelectionMode compareMode, FieldList comparisonFields, FieldList ignoredFields,
        int batchSize, boolean numbersEqual, boolean compareFloatsWithTolerance, double floatComparisonTolerance, boolean treatNullMissing) {
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields, batchSize, numbersEqual, compareFloatsWithTolerance, floatComparisonTolerance);
        this.ls = treatNullMissing;
    }

    /**
     * Built from this config's own map form, which holds every key fromMap requires. The copy
     * therefore carries exactly the settings toMap writes, including the collection configs
     * rebuilt through CollectionConfig.fromMap.
     */
    public ComparisonConfig copy() {
        return ComparisonConfig.fromMap(toMap());
    }

    /**
     * Only VERSION and the two collection configs are required; every other setting falls back to
     * a default when absent. Unlike fromMap, this rebuilds the collection configs with the given
     * client config ids. Throws IllegalStateException naming the missing keys.
     */
    public static ComparisonConfig fromMapWithIds(Map m, UUID sourceClientConfigId, UUID targetClientConfigId) throws IllegalStateException {

        Set requiredKeys = Sets.newHashSet("VERSION", "sourceCollectionConfig", "targetCollectionConfig");
        Set missing = KeyDifference.difference(requiredKeys, m);
        if (! missing.isEmpty()) throw new IllegalStateException("Comparison config has missing fields: " + missing);

        // The value must be an Integer, because casting an Object to int unboxes it; any other
        // type throws ClassCastException.
        int mapVersion = (int)m.get("VERSION");

        FieldList matchFields = null;
        FieldList comparisonFields = null;
        FieldList ignoredFields = null;
        String bss = null;
        String ne = null;
        String na = null;
        String fct = null;
        boolean treatNull = true;

        // List and number settings are read from version 1 maps on; a missing one gets its default.
        if (mapVersion >= 1) {
            matchFields = FieldList.fromList((List<Map>) m.get("matchFields"));
            comparisonFields = FieldList.fromList((List<Map>) m.get("comparisonFields"));
            ignoredFields = FieldList.fromList((List<Map>) m.get("ignoredFields"));
            // These four values must be strings, as toMap writes them; a number or Boolean stored
            // under these keys throws ClassCastException.
            bss = (String) m.get("batchSize");
            ne = (String) m.get("numbersEqual");
            na = (String) m.get("compareFloatsWithTolerance");
            fct = (String) m.get("floatComparisonTolerance");
        }

        // Example: a VERSION 0 map skips the block above. It gets a new list built from le
        // (matching on _id), two empty lists, batch size 1000, both flags false and tolerance
        // 1.0E-6.
        if (matchFields == null) matchFields = new FieldList(le);
        if (comparisonFields == null) comparisonFields = new FieldList();
        if (ignoredFields == null) ignoredFields = new FieldList();
        int batchSize;
        if (bss == null) {
            batchSize = lf;
        } else {
            // No range check is made: "0" or "-5" is accepted as is, while "abc" falls back to
            // 1000.
            try { batchSize = Integer.parseInt(bss); } catch (NumberFormatException e) { batchSize = lf; }
        }
        // The test is case-sensitive, so "TRUE" gives false, and so does a Boolean true.
        boolean numbersEqual = (ne == null) ? false : ne.equals("true");
        boolean compareFloatsWithTolerance = (na == null) ? false : na.equals("true");
        double floatComparisonTolerance;
        if (fct == null) {
            floatComparisonTolerance = lg;
        } else {
            try { floatComparisonTolerance = Double.parseDouble(fct); } catch (NumberFormatException e) { floatComparisonTolerance = lg; }
        }
        Object tnam = m.get("treatNullAsMissing");
        // Unlike the other flags, this one is stored as a Boolean. An absent value means true, and
        // any non-Boolean value throws ClassCastException.
        if (tnam != null) treatNull = (Boolean)tnam;

        // matchOnId defaults to true when the key is absent. A missing or unknown compareMode
        // becomes ALL_FIELDS through fromString.
        return new ComparisonConfig(
                CollectionConfig.fromMapWithId((Map) m.get("sourceCollectionConfig"), sourceClientConfigId),
                CollectionConfig.fromMapWithId((Map) m.get("targetCollectionConfig"), targetClientConfigId),
                m.containsKey("matchOnId") ? (Boolean)m.get("matchOnId") : true,
                matchFields,
                FieldSelectionMode.fromString((String) m.get("compareMode")),
                comparisonFields,
                ignoredFields,
                batchSize,
                numbersEqual,
                compareFloatsWithTolerance,
                floatComparisonTolerance,
                treatNull
        );

    }

    /**
     * Strict counterpart of fromMapWithIds: twelve keys must be present, though
     * floatComparisonTolerance is not among them. VERSION is checked for presence but never read,
     * and the collection configs are rebuilt without client config ids.
     */
    public static ComparisonConfig fromMap(Map m) throws IllegalStateException {

        Set requiredKeys = Sets.newHashSet("VERSION", "sourceCollectionConfig", "targetCollectionConfig", "matchOnId", "matchFields", "compareMode", "comparisonFields", "ignoredFields", "batchSize", "numbersEqual", "compareFloatsWithTolerance", "treatNullAsMissing");
        Set missing = KeyDifference.difference(requiredKeys, m);
        if (! missing.isEmpty()) throw new IllegalStateException("Comparison config has missing fields: " + missing);

        FieldList matchFields = FieldList.fromList((List<Map>) m.get("matchFields"));
        FieldList comparisonFields = FieldList.fromList((List<Map>) m.get("comparisonFields"));
        FieldList ignoredFields = FieldList.fromList((List<Map>) m.get("ignoredFields"));
        String bss = (String) m.get("batchSize");
        // Compared with equals against the string "true", so a stored Boolean true yields false.
        boolean numbersEqual = m.get("numbersEqual").equals("true");
        boolean compareFloatsWithTolerance = m.get("compareFloatsWithTolerance").equals("true");
        String fct = (String) m.get("floatComparisonTolerance");
        // The cast unboxes the value, so a null here throws NullPointerException.
        boolean treatNullAsMissing = (Boolean)m.get("treatNullAsMissing");

        int batchSize;
        double tolerance;

        // Integer.parseInt also throws NumberFormatException for null, so a null batchSize lands
        // on 1000 too.
        try { batchSize = Integer.parseInt(bss); } catch (NumberFormatException e) { batchSize = 1000; }
        // The null check comes first because Double.parseDouble throws NullPointerException, not
        // NumberFormatException, for null.
        try { tolerance = (fct == null) ? 1.0E-6 : Double.parseDouble(fct); } catch (NumberFormatException e) { tolerance = 1.0E-6; }

        return new ComparisonConfig(
                CollectionConfig.fromMap((Map) m.get("sourceCollectionConfig")),
                CollectionConfig.fromMap((Map) m.get("targetCollectionConfig")),
                (Boolean)m.get("matchOnId"),
                matchFields,
                FieldSelectionMode.fromString((String) m.get("compareMode")),
                comparisonFields,
                ignoredFields,
                batchSize,
                numbersEqual,
                compareFloatsWithTolerance,
                tolerance,
                treatNullAsMissing
        );

    }

    /**
     * Builds an insertion-ordered map. batchSize, floatComparisonTolerance and two of the flags
     * are written as strings: for example, lo 500 becomes "500" and lr 1.0E-6 becomes "1.0E-6".
     * matchOnId and treatNullAsMissing stay Booleans. The readers cast each key to the matching
     * type, so changing a type here breaks fromMap.
     */
    public Map toMap() {
        Map<String, Object> ret = new LinkedHashMap<>();

        ret.put("VERSION", ld);
        ret.put("sourceCollectionConfig", lh.toMap());
        ret.put("targetCollectionConfig", li.toMap());
        ret.put("matchOnId", lj);
        ret.put("matchFields", lk.toList());
        ret.put("compareMode", ll.toString());
        ret.put("comparisonFields", lm.toList());
        ret.put("ignoredFields", ln.toList());
        ret.put("batchSize", "" + lo);
        ret.put("numbersEqual", (lp ? "true" : "false"));
        ret.put("compareFloatsWithTolerance", (lq ? "true" : "false"));
        ret.put("floatComparisonTolerance", "" + lr);
        ret.put("treatNullAsMissing", ls);

        return ret;

    }

    public CollectionConfig getSourceConfig() {
        return this.lh;
    }

    public CollectionConfig getTargetConfig() {
        return this.li;
    }

    public boolean isMatchOnId() {
        return lj;
    }

    public void setMatchOnId(boolean matchOnId) {
        this.lj = matchOnId;
    }

    /**
     * When matching on id, this hands out the shared static le itself, so callers must not modify
     * the returned list.
     */
    public FieldList getEffectiveMatchFields() {
        if (lj)
            return le;
        else
            return lk;
    }

    public FieldList getMatchFields() {
        return this.lk;
    }

    /**
     * Joins the escaped names of the effective match fields with ", ". With lj true, the result is
     * just the escaped _id.
     */
    public String getMatchFieldsText() {

        StringBuilder res = new StringBuilder();

        boolean notFirst = false;
        for (FieldMatch fm : getEffectiveMatchFields()) {
            if (notFirst) res.append(", ");
            notFirst = true;
            res.append(Escapes.FIELD_NAME_ESCAPER.escape(fm.fieldName));
        }

        return res.toString();
    }

    /**
     * Refills the existing list in place, so references obtained from getMatchFields see the
     * change. fields must not be that same list: it is cleared first, which would leave nothing to
     * copy back.
     */
    public void setMatchFields(FieldList fields) {
        lk.clear();
        for (FieldMatch fm : fields) {
            lk.addField(fm);
        }
    }

    public FieldSelectionMode getCompareMode() {
        return ll;
    }

    public void setCompareMode(FieldSelectionMode compareMode) {
        this.ll = compareMode;
    }

    public FieldList getComparisonFields() {
        return this.lm;
    }

    /**
     * Example: IGNORE_FIELDS with ln holding a and b, where b is matched as ANY_OCCURRENCE, gives
     * "All fields, except: a, b (any)". SPECIFIC_FIELDS with an empty lm gives an empty string.
     */
    public String describeCompareFields() {

        FieldSelectionMode compareMode = getCompareMode();

        // ALL_FIELDS ignores both lists, whatever they hold.
        if (compareMode == FieldSelectionMode.ALL_FIELDS) return "All Fields";

        StringBuilder res = new StringBuilder();
        FieldList fieldList;

        if (compareMode == FieldSelectionMode.SPECIFIC_FIELDS) {
            fieldList = lm;
        } else {
            fieldList = ln;
            res.append("All fields, except: ");
        }

        boolean notFirst = false;

        for (FieldMatch fm : fieldList) {
            if (notFirst) res.append(", ");
            notFirst = true;
            res.append(Escapes.FIELD_NAME_ESCAPER.escape(fm.fieldName));
            if (fm.lJ == MatchType.ANY_OCCURRENCE) res.append(" (any)");
        }

        return res.toString();
    }

    /**
     * Same in-place refill as setMatchFields, with the same rule that fields must not be lm
     * itself.
     */
    public void setComparisonFields(FieldList fields) {
        lm.clear();
        for (FieldMatch fm : fields) {
            lm.addField(fm);
        }
    }

    public FieldList getIgnoredFields() {
        return this.ln;
    }

    /**
     * Same in-place refill, and fields must not be ln itself.
     */
    public void setIgnoredFields(FieldList fields) {
        ln.clear();
        for (FieldMatch fm : fields) {
            ln.addField(fm);
        }
    }

    public int getBatchSize() {
        return lo;
    }

    public void setBatchSize(int batchSize) {
        this.lo = batchSize;
    }

    public boolean isNumbersEqual() {
        return lp;
    }

    public void setNumbersEqual(boolean numbersEqual) {
        this.lp = numbersEqual;
    }

    public boolean isCompareFloatsWithTolerance() { return lq; }

    public void setCompareFloatsWithTolerance(boolean compareFloatsWithTolerance) { this.lq = compareFloatsWithTolerance; }

    public double getFloatComparisonTolerance() { return lr; }

    public void setFloatComparisonTolerance(double floatComparisonTolerance) { this.lr = floatComparisonTolerance; }

    public void setTreatNullAsMissing(boolean treatNull) { this.ls = treatNull; }

    public boolean isTreatNullAsMissing() { return ls; }

    public boolean isValid() {

        return true;
    }

    /**
     * Compares lh, li, ll, the three field lists element by element in order, lo and lp; the other
     * settings do not affect equality. Order counts, so match fields [a, b] and [b, a] are
     * unequal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComparisonConfig that = (ComparisonConfig) o;

        if (! Objects.equals(lh, that.lh)) return false;
        if (! Objects.equals(li, that.li)) return false;
        if (ll != that.ll) return false;
        if (lk == null) {
            return that.lk == null;
        }
        else {
            if (that.lk == null) return false;
            else {
                if (lk.size() != that.lk.size()) return false;
                for (int i = 0; i < lk.size(); i++) {
                    if (!lk.getField(i).equals(that.lk.getField(i))) return false;
                }
            }
        }
        if (lm == null) {
            return that.lm == null;
        }
        else {
            if (that.lm == null) return false;
            else {
                if (lm.size() != that.lm.size()) return false;
                for (int i = 0; i < lm.size(); i++) {
                    if (!lm.getField(i).equals(that.lm.getField(i))) return false;
                }
            }
        }
        if (ln == null) {
            return that.ln == null;
        }
        else {
            if (that.ln == null) return false;
            else {
                if (ln.size() != that.ln.size()) return false;
                for (int i = 0; i < ln.size(); i++) {
                    if (!ln.getField(i).equals(that.ln.getField(i))) return false;
                }
            }
        }
        if (lo != that.lo) return false;
        if (lp != that.lp) return false;

        return true;
    }

    /**
     * Mixes the same eight fields that equals compares, in the same order, so equal configs get
     * equal hashes. ll must be non-null, or this throws.
     */
    @Override
    public int hashCode() {

        int result = lh != null ? lh.hashCode() : 0;
        result = 31 * result + (li != null ? li.hashCode() : 0);
        result = 31 * result + ll.hashCode();
        for (FieldMatch fm : lk) { result = 31 * result + (fm != null ? fm.hashCode() : 0); }
        for (FieldMatch fm : lm) { result = 31 * result + (fm != null ? fm.hashCode() : 0); }
        for (FieldMatch fm : ln) { result = 31 * result + (fm != null ? fm.hashCode() : 0); }
        result = 31 * result + lo;
        result = 31 * result + (lp ? 1 : 0);

        return result;
    }

    @Override
    public String toString() {
        return "ComparisonConfigData{" +
                "sourceCollectionConfig=" + lh +
                ", targetCollectionConfig=" + li +
                '}';
    }

    /**
     * Registers a short XStream alias for each field. Each name is taken through getDeclaredField,
     * so a field that no longer exists throws NoSuchFieldException. That exception is logged, not
     * rethrown: aliases registered before it stay in place and the rest are skipped.
     */
    public static void registerConverters(XStream xStream) {
        try {
            xStream.aliasField("dM", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("ld").getName());
            xStream.aliasField("dN", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("le").getName());
            xStream.aliasField("dO", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lf").getName());
            xStream.aliasField("dP", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lg").getName());

            xStream.aliasField("dQ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lh").getName());
            xStream.aliasField("dR", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("li").getName());
            xStream.aliasField("dS", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lj").getName());
            xStream.aliasField("dT", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lk").getName());
            xStream.aliasField("dU", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("ll").getName());
            xStream.aliasField("dV", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lm").getName());
            xStream.aliasField("dW", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("ln").getName());
            xStream.aliasField("dX", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lo").getName());
            xStream.aliasField("dY", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lp").getName());
            xStream.aliasField("dZ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lq").getName());
            xStream.aliasField("ea", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lr").getName());
            xStream.aliasField("eb", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("ls").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
