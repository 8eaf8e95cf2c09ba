/*
 * Top node for schema-based connections with no label and no icon, holding one SchemaNode per
 * schema name from the metadata cache.
 */
package t3.utils.export.tables;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/** Represents Schemas */
class SchemasRootNode extends LazyTableNode {
    final ConnectionTree owner;

    SchemasRootNode(ConnectionTree owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public List loadChildren(TableMetadataCache cache) {
        // getSchemaNames sorts in both modes, so schemas appear in String order whether or not the
        // prefetch worked.
        return (List) cache.getSchemaNames().stream()
            .map(schemaName -> new SchemaNode(owner, (String) schemaName))
            .collect(Collectors.toList());
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
