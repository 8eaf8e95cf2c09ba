/*
 * Holds all numeric values of a field in one entry, keeps a separate count for each numeric kind,
 * and reports either the most frequent kind or MULTIPLE.
 */
package t3.schema.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import dbdoc.utils.document.FieldType;

/**
 * The number type of a field in a schema analysis: all numeric values together, with a count per
 * kind (int, long, double, decimal). Its own type is the most frequent kind.
 */
public class NumberFieldEntry extends FieldEntry {

	private final Map<FieldType, FieldEntry> kinds = new EnumMap<>(FieldType.class);

	public NumberFieldEntry(FieldNode field) {
		super(FieldType.NUMBER, field);
	}

	@Override
	public FieldType getFieldType() {
		FieldEntry best = null;
		for (FieldEntry kind : kinds.values()) {
			// Because the comparison is strictly greater, a tie keeps the earlier kind, and
			// EnumMap iterates in enum declaration order. With no kinds yet, the method falls back
			// to the entry's own type.
			if (best == null || kind.getCount() > best.getCount()) {
				best = kind;
			}
		}
		return best == null ? super.getFieldType() : best.getFieldType();
	}

	/** One entry per numeric kind seen. */
	public Collection<FieldEntry> getNumericTypes() {
		return new ArrayList<>(kinds.values());
	}

	/** The numeric kind, or {@link FieldType#MULTIPLE} when several kinds were seen. */
	@Override
	public FieldType getType() {
		return kinds.size() > 1 ? FieldType.MULTIPLE : getFieldType();
	}

	@Override
	void record(Object value, int depth) {
		super.record(value, depth);
		// Each kind gets a plain FieldEntry of the same field, and only its count is raised; the
		// value is not recorded into it.
		kinds.computeIfAbsent(typeOf(value), k -> new FieldEntry(k, field)).count++;
	}
}
