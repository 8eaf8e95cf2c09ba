/*
 * Base of the saved output targets: subclasses write themselves to a map tagged with a type, and
 * fromMap dispatches on that tag back to the matching reader.
 */
package app.utils.export;

import java.util.Map;

/**
 * Where the output of a script unit goes (see {@code ScriptTarget}). The saved form
 * ({@link #toMap()}) carries a "type" entry that {@link #fromMap(Map)} uses to rebuild the
 * right kind of container; {@link #toString()} describes the container for display.
 */
public abstract class Collection2 {

	/** The kind of container, as written in the "type" entry of {@link #toMap()}. */
	public abstract String getType();

	/** The saved form, with a "type" entry. */
	public abstract Map toMap();

	/**
	 * Rebuilds a container from its saved form. A map without "type" is read as a file, the only
	 * kind of container there is.
	 */
	public static Collection2 fromMap(Map map) {
		Object type = map.get("type");
		// A missing type is accepted as a file, so maps without a tag still load; any other tag
		// throws.
		if (type == null || TableViewController.TYPE.equals(type)) {
			return TableViewController.readMap(map);
		}
		throw new IllegalArgumentException("Unknown script target type: " + type);
	}
}
