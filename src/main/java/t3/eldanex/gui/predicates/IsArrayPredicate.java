package t3.eldanex.gui.predicates;

import java.util.HashMap;
import java.util.Map;

import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentEventListener;

/**
 * Matches only when the value is an array field; the map form carries just its type tag.
 */
public class IsArrayPredicate extends Predicate2 {
	@Override
	public boolean matches(DocumentEventListener path) {
		return (path instanceof ArrayField);
	}

	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("type", "IsArray");
		return map;
	}

	/**
	 * The map holds no settings for this predicate, so its content is ignored.
	 */
	public static IsArrayPredicate fromMap(Map map) {
		return new IsArrayPredicate();
	}
}
