/*
 * Mutable, ordered wrapper around a list of FieldMatch entries, with a deep-copying constructor,
 * lookup by name, and conversion to and from a list of maps. Equality and hash code come from the
 * underlying list, so two lists are equal when they hold equal entries in the same order.
 * Iteration goes straight over that list.
 */
package app.compare;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of {@link FieldMatch} entries (match fields, compared fields or ignored fields
 * of a {@link ComparisonConfig}); stored as a list of maps.
 */
public class FieldList implements Iterable<FieldMatch> {

    private final List<FieldMatch> fields = new ArrayList<>();

    public FieldList() {
    }

    /** Copies the entries of the other list; null gives an empty list. */
    public FieldList(FieldList other) {
        if (other != null) {
            for (FieldMatch fm : other) {
                // Each entry is rebuilt through new FieldMatch(fm), so the two lists never share
                // entry objects.
                fields.add(new FieldMatch(fm));
            }
        }
    }

    public void addField(FieldMatch field) {
        fields.add(field);
    }

    public FieldMatch getField(int index) {
        return fields.get(index);
    }

    /**
     * Same as getField; both throw IndexOutOfBoundsException for an index outside 0 to size() - 1.
     */
    public FieldMatch get(int index) {
        return getField(index);
    }

    /** True when a field of the list has this name. */
    public boolean contains(String fieldName) {
        for (FieldMatch fm : fields) {
            // Exact, case-sensitive comparison of names; the first hit ends the scan.
            if (fm.fieldName.equals(fieldName)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return fields.size();
    }

    public boolean isEmpty() {
        return fields.isEmpty();
    }

    public void clear() {
        fields.clear();
    }

    @Override
    public Iterator<FieldMatch> iterator() {
        return fields.iterator();
    }

    public List<Map> toList() {
        List<Map> ret = new ArrayList<>();
        for (FieldMatch fm : fields) {
            // Entries are written in list order, so fromList rebuilds them in the same order.
            ret.add(fm.toMap());
        }
        return ret;
    }

    /** Null gives null, so callers can fall back to their defaults; unreadable entries are skipped. */
    public static FieldList fromList(List<Map> list) {
        if (list == null) {
            return null;
        }
        FieldList ret = new FieldList();
        for (Map m : list) {
            FieldMatch fm = FieldMatch.fromMap(m);
            if (fm != null) {
                ret.addField(fm);
            }
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldList && ((FieldList) o).fields.equals(fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
