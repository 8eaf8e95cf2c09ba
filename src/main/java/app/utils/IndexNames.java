/*
 * Builds index names the same way the server derives a default name from the key document.
 */
package app.utils;

import java.util.Map;

import org.bson.Document;

/**
 * Names of indexes.
 */
public final class IndexNames {

	private IndexNames() {
	}

	/** The name the server gives an index with this key: fields and types joined by "_", as "a_1_b_-1". */
	public static String defaultName(Document keys) {
		StringBuilder name = new StringBuilder();
		for (Map.Entry<String, Object> e : keys.entrySet()) {
			if (name.length() > 0) {
				name.append('_');
			}
			Object v = e.getValue();
			// Whole numbers print without a fraction, so 1.0 gives "1" and -1 gives "-1"; other
			// values print as they are, such as "text" or 2.5.
			String type = v instanceof Number && ((Number) v).doubleValue() == ((Number) v).intValue()
					? String.valueOf(((Number) v).intValue()) : String.valueOf(v);
			name.append(e.getKey()).append('_').append(type);
		}
		return name.toString();
	}
}
