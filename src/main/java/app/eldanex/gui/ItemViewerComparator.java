package app.eldanex.gui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.tree.DatabaseRef;
import t3.utils.tree.FooterNode;
import t3.utils.tree.HeaderNode;
import t3.utils.tree.NamedEntity;
import t3.utils.tree.NamedNode;

/**
 * Custom comparator for tree viewer elements.
 * 
 * - Header nodes sort before other items, footer nodes after them
 * - Named database refs and named entities are compared by their names
 * - Everything else falls back to the default viewer comparison
 */
class ItemViewerComparator extends ViewerComparator {
    final ComparatorHost owner;

    /**
     * Constructs a new comparator.
     * 
     * @param host the owning comparator host
     */
    ItemViewerComparator(ComparatorHost host) {
        this.owner = host;
    }

    /**
     * Name comparison applies only when both elements are DatabaseRef or NamedEntity and both are
     * NamedNode; any other pair uses the default label comparison.
     */
    @Override // org.eclipse.jface.viewers.ViewerComparator
    public int compare(Viewer viewer, Object obj, Object obj2) {
        // If both objects are named database/entity items, compare their names
        if (isItemType(obj) && isItemType(obj2) && (obj instanceof NamedNode)) {
            NamedNode node = (NamedNode) obj;
            if (obj2 instanceof NamedNode) {
                // The inherited comparator is used, so name order follows the same collation as
                // the default label sort.
                return getComparator().compare(node.getName(), ((NamedNode) obj2).getName());
            }
        }
        // Fall back to default comparison for other types
        return super.compare(viewer, obj, obj2);
    }

    @Override // org.eclipse.jface.viewers.ViewerComparator
    public int category(Object obj) {
        // Header nodes sort to the top
        if (obj instanceof HeaderNode) {
            return -1;
        }
        // Footer nodes sort after the rest
        if (obj instanceof FooterNode) {
            return 1;
        }
        return super.category(obj);
    }

    /**
     * Checks if an object represents a database or entity item.
     * 
     * Used to determine if the object should be compared by name
     * or use default comparison.
     * 
     * @param obj the object to check
     * @return true if the object is a database or entity item
     */
    private boolean isItemType(Object obj) {
        // Only these two types are compared by name; other NamedNode elements still use the
        // default comparison.
        return (obj instanceof DatabaseRef) || (obj instanceof NamedEntity);
    }
}
