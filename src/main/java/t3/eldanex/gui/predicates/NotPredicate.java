/*
 * Inverts a wrapped predicate and saves it as a map with type "Not", storing the inner predicate's
 * map under "precondition". fromMap rebuilds the inner predicate through Predicate2.parse.
 */
package t3.eldanex.gui.predicates;

import java.util.HashMap;
import java.util.Map;

import dbdoc.utils.document.DocumentEventListener;

public class NotPredicate extends Predicate2 {
	private Predicate2 predicate;

	public NotPredicate(Predicate2 p) {
		predicate = p;
	}

	@Override
	public boolean matches(DocumentEventListener path) {
		return !predicate.matches(path);
	}

	@Override
	public Map toMap() {
		Map conf = new HashMap();
		conf.put("type", "Not");
		conf.put("precondition", predicate.toMap());
		return conf;
	}

	public static NotPredicate fromMap(Map map) {
		Map pm = (Map) map.get("precondition");
		Predicate2 pred = parse(pm);
		return new NotPredicate(pred);
	}
}
