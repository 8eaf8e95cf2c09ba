/*
 * Holds the mutable result that the reschema wizard pages fill in: a fixed name, an in-place list
 * of field entries and three join settings. By default the join is on _id, with an empty embedding
 * path. Pages read and change it through the getters and setters, and nothing here checks the
 * values.
 */
package t3.eldanex.gui.p.reschema.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema a reschema wizard builds: its name (may be null), the fields it keeps, in order
 * (each "path" or "path -> new.path"), and for a merge how the documents join the target: the
 * source's {@code foreignField} equals the target's {@code localField}, embedded at {@code as}
 * (merged into the target document when empty).
 */
public class SchemaDefinition {

	private final String name;
	private final List<String> fields = new ArrayList<>();
	/**
	 * Both join fields start as _id, so a merge joins source and target on their ids unless a page
	 * changes them.
	 */
	private String foreignField = "_id";
	private String localField = "_id";
	private String as = "";

	public SchemaDefinition() {
		this(null);
	}

	public SchemaDefinition(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The live list of field paths; pages add and remove entries in place. */
	public List<String> getFields() {
		return fields;
	}

	public String getForeignField() {
		return foreignField;
	}

	public void setForeignField(String foreignField) {
		this.foreignField = foreignField;
	}

	public String getLocalField() {
		return localField;
	}

	public void setLocalField(String localField) {
		this.localField = localField;
	}

	public String getAs() {
		return as;
	}

	public void setAs(String as) {
		this.as = as;
	}
}
