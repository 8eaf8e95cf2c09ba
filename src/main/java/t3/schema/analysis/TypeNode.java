package t3.schema.analysis;

import t3.schemaexplorer.model.DataField;

/**
 * A type of a field in an analysed schema.
 */
public interface TypeNode extends SchemaNode, DataField {
}
