/*
 * Describes a field for the inspector: its name, the types seen and how often it was present.
 */
package t3.schemaexplorer.model;

import java.util.Collection;

/**
 * A field of an analysed schema with the types its values had.
 */
public interface FieldValue extends InspectableItem {
	String getName();

	Collection<? extends DataField> getTypes();

	/** The share of its parent's values in which the field was present, between 0 and 1. */
	double getPresence();
}
