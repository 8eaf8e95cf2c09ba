/*
 * Keeps per-type value counts as an attribute on schema nodes. A scan calls record for each value,
 * and the counter is created on first use; getWeightedTypes later turns the counts into shares. A
 * node that was never counted falls back to its own type.
 */
package app.utils.export;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;

/**
 * The types a field of a scanned collection was seen with. A schema scan records each value's type
 * on the field's node ({@link #record(DocumentEventListener, FieldType)}); a column mapping then
 * reads the share of each type ({@link #getWeightedTypes(DocumentEventListener)}) to pick the
 * column type.
 */
public final class SqlColumnMapping {

	/** The per-type counts stored on a schema node. */
	public static final class TypeCounts {

		/**
		 * An EnumMap, so weights lists the types in FieldType declaration order.
		 */
		private final Map<FieldType, Integer> counts = new EnumMap<>(FieldType.class);

		private int total;

		/**
		 * Synchronized together with the readers, so concurrent adds and reads see counts and
		 * total that agree.
		 */
		synchronized void add(FieldType type) {
			counts.merge(type, 1, Integer::sum);
			total++;
		}

		/** How often values were seen on the field. */
		public synchronized int getTotal() {
			return total;
		}

		synchronized List<Map.Entry<FieldType, Double>> weights() {
			List<Map.Entry<FieldType, Double>> result = new ArrayList<>();
			for (Map.Entry<FieldType, Integer> e : counts.entrySet()) {
				// Example: 3 values of one type and 1 of another give a total of 4 and weights of
				// 0.75 and 0.25.
				result.add(new AbstractMap.SimpleImmutableEntry<>(e.getKey(), e.getValue() / (double) total));
			}
			return result;
		}
	}

	private SqlColumnMapping() {
	}

	/** Counts one value of the given type on a schema node. */
	public static void record(DocumentEventListener node, FieldType type) {
		((TypeCounts) node.computeAttribute(TypeCounts.class, TypeCounts::new)).add(type == null ? FieldType.UNKNOWN : type);
	}

	/**
	 * The types seen on a schema node, each with its share of the node's values (0 to 1, the
	 * shares adding up to 1), in the order of {@link FieldType}. A node no scan counted gives its
	 * own type with weight 1.
	 */
	public static List<Map.Entry<FieldType, Double>> getWeightedTypes(DocumentEventListener node) {
		Object counts = node.getOwnAttribute(TypeCounts.class).orElse(null);
		if (counts == null) {
			List<Map.Entry<FieldType, Double>> single = new ArrayList<>();
			// A node with no counts and no type gives an empty list.
			if (node.getType() != null) {
				single.add(new AbstractMap.SimpleImmutableEntry<>(node.getType(), 1.0));
			}
			return single;
		}
		return ((TypeCounts) counts).weights();
	}
}
