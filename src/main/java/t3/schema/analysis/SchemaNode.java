package t3.schema.analysis;

import java.util.List;

/**
 * A node of an analysed schema: a field or a type of a field.
 */
public interface SchemaNode {
	/** The nodes from the root down to this one: fields and types by turns. */
	List<SchemaNode> getPath();
}
