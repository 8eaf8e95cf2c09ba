/*
 * Builds the display text and foreground colour for connection-tree nodes in a tree column.
 * buildNodeLabel climbs from a node to the root and records one ancestor of each of four node
 * kinds. It turns each recorded ancestor into text through the owning view's labelProvider and
 * joins the parts into a dotted label with an "@" suffix. getText and getForeground are the
 * viewer-facing entry points; they cast the element and delegate.
 */
package t3.utils.tree;

import java.util.Optional;

import org.eclipse.swt.graphics.Color;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.tablecolumns.TreeColumnLabelProvider;

class ConnectionLabelProvider
        extends TreeColumnLabelProvider {

    final ConnectionTreeView owner;

    ConnectionLabelProvider(ConnectionTreeView owner) {
        super();
        this.owner = owner;
    }

    /**
     * Returns null whenever the connection colouring feature is off, which leaves the viewer's
     * default foreground.
     */
    public Color getNodeColor(TreeNode curNode) {
        if (FeatureFlags2.hasFeature(Feature.CONNECTION_COLORING))
            return curNode.getColor();
        else
            return null;
    }

    public String buildNodeLabel(TreeNode curNode) {
        Database db = null;
        DatabaseRef coll = null;
        NamedEntity name = null;
        IndexEntryNode index = null;

        // Each match overwrites the earlier one, so after the walk every variable holds the
        // matching ancestor closest to the root, not the nearest one.
        while (curNode != null) {
            if (curNode instanceof Database)
                db = (Database) curNode;
            if (curNode instanceof DatabaseRef) {
                coll = (DatabaseRef) curNode;
            }
            if (curNode instanceof NamedEntity) {
                name = (NamedEntity) curNode;
            }
            if (curNode instanceof IndexEntryNode) {
                index = (IndexEntryNode) curNode;
            }
            curNode = curNode.getParent();
        }

        String dbName = Optional.ofNullable(db).map(owner.labelProvider::getText).orElse("");
        String collName = Optional.ofNullable(coll).map(owner.labelProvider::getText).orElse("");
        String nameName = Optional.ofNullable(name).map(owner.labelProvider::getText).orElse("");
        String indexName = Optional.ofNullable(index).map(owner.labelProvider::getText).orElse("");

            // Picks the most specific kind found. For example, index "idx", name "n", ref "c" and
            // database "d" give "c.n.idx@d". A database alone gives "Connection 'd'", and no match
            // at all gives "".
            if (index != null) {
                return collName + "." + nameName + "." + indexName + "@" + dbName;
            } else if (name != null) {
                return collName + "." + nameName + "@" + dbName;
            } else if (coll != null) {
                return collName + "@" + dbName;
            } else if (db != null) {
                return "Connection '" + dbName + "'";
            } else {
                return "";
            }
    }

    @Override
    public Color getForeground(Object element) {
        // A non-TreeNode element makes this cast throw ClassCastException, and the same holds for
        // getText.
        return getNodeColor((TreeNode) element);
    }

    @Override
    public String getText(Object element) {
        return buildNodeLabel((TreeNode) element);
    }
}
