/*
 * Predicate that matches every path; it saves to a map holding only type "True", and fromMap
 * ignores its input.
 */
package t3.eldanex.gui.predicates;

import java.util.HashMap;
import java.util.Map;

import dbdoc.utils.document.DocumentEventListener;

public class TruePredicate extends Predicate2 {
	@Override
	public boolean matches(DocumentEventListener path) {
		return true;
	}

	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("type", "True");
		return map;
	}

	public static TruePredicate fromMap(Map map) {
		return new TruePredicate();
	}
}
