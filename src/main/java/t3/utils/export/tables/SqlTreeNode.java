package t3.utils.export.tables;

import t3.sqlnosql.connection.SqlTable;

/**
 * Base class for tree nodes in the SQL table tree
 */
public abstract class SqlTreeNode implements t3.utils.gui.TreeElement {

    /** Returns true if this node stands for a table */
    public boolean isExpandable() {
        // Callers check this before calling getTableInfo, which throws unless overridden.
        return false;
    }

    /** Returns SqlTable for table nodes; unsupported on other nodes */
    public SqlTable getTableInfo() {
        throw new UnsupportedOperationException();
    }
}
