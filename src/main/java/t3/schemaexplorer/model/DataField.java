/*
 * Describes one type of a field for the inspector: the field it belongs to, its FieldType, how
 * many values it had and whether it keeps statistics, which a visitor can reach.
 */
package t3.schemaexplorer.model;

import dbdoc.utils.document.FieldType;
import t3.j.model.ModelVisitor;

/**
 * One type of a field in an analysed schema, with the statistics of the values of that type.
 */
public interface DataField extends InspectableItem {
	/** The field the type belongs to. */
	FieldValue getFieldValue();

	FieldType getType();

	/** True when the type keeps value statistics. */
	boolean isDetailed();

	/** How many values of this type were seen. */
	long getSampleCount();

	/** Visits each statistic of the type. */
	void accept(ModelVisitor visitor);
}
