/*
 * Base for predicates over document fields that can be saved to maps. parse reads the "type" entry
 * and hands off to the Not, IsArray or True factory, returning null for any other type string.
 */
package t3.eldanex.gui.predicates;

import java.util.Map;

import dbdoc.utils.document.DocumentEventListener;

public abstract class Predicate2 {
	public abstract boolean matches(DocumentEventListener path);

	public abstract Map toMap();

	public static Predicate2 parse(Map configuration) {
		String type = (String) configuration.get("type");
		switch (type) {
			case "Not":
				return NotPredicate.fromMap(configuration);
			case "IsArray":
				return IsArrayPredicate.fromMap(configuration);
			case "True":
				return TruePredicate.fromMap(configuration);
			default:
				return null;
		}
	}
}
