/*
 * Leaf tree node wrapping one SQL table. It shows the table name with the shared table icon and
 * exposes the table through getTableInfo. It reports no children: isLeaf is true, so hasChildren
 * is false, and getChildren returns null. Equality and hash code depend only on the wrapped table.
 * This lets LazyTableNode's search result set match nodes by table.
 */
package t3.utils.export.tables;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

class TableNode extends SqlTreeNode {
    final t3.sqlnosql.connection.SqlTable table;
    final ConnectionTree chooser;

    public TableNode(ConnectionTree chooser, t3.sqlnosql.connection.SqlTable table2) {
        this.table = table2;
        this.chooser = chooser;
    }

    @Override
    public String getText() {
        return this.table.getName();
    }

    @Override
    public Image getImage() {
        return (Image)ConnectionTree.tableIcon.get();
    }

    @Override
    public CompletableFuture getChildren() {
        return null;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean hasChildren() {
        return !this.isLeaf();
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public t3.sqlnosql.connection.SqlTable getTableInfo() {
        return this.table;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            TableNode tableNode = (TableNode)o;
            return Objects.equals(this.table, tableNode.table);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.table});
    }
}
