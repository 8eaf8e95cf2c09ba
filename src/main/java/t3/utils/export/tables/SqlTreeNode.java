package t3.utils.export.tables;

import t3.sqlnosql.connection.TableViewController;

/**
 * Base class for tree nodes in the SQL table tree
 */
public abstract class SqlTreeNode implements t3.utils.gui.TreeElement {

    /** Returns true if this node stands for a table */
    public boolean isExpandable() {
        // Callers check this before calling getTableInfo, which throws unless overridden.
        return false;
    }

    /** Returns TableViewController for table nodes; unsupported on other nodes */
    public TableViewController getTableInfo() {
        throw new UnsupportedOperationException();
    }
}
