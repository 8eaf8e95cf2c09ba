/*
 * Tree node for one database, labelled with its name and shown with the shared database icon.
 * Expanding it lists the table types reported for this database through the metadata cache.
 */
package t3.utils.export.tables;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class DatabaseNode extends LazyTableNode {
    private final String database;
    private final String name;
    final ConnectionTree chooser;

    public DatabaseNode(ConnectionTree chooser, String database, String name) {
        super(chooser);
        this.chooser = chooser;
        this.database = database;
        this.name = name;
    }

    @Override
    public String getText() {
        return this.name;
    }

    @Override
    public List loadChildren(TableMetadataCache source) {
        // Each TableTypeNode is given both the database and the name, so that its own lazy load
        // can query the cache for the tables of that type in this database.
        return (List)source.getTypes(this.database, this.name).stream().map((s) -> {
            return new TableTypeNode(this.chooser, this.database, this.name, (String) s);
        }).collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return (Image)ConnectionTree.databaseIcon.get();
    }
}
