/*
 * Turns pairs whose first element is a ShareItemHolder into root tree nodes, skipping holders with
 * no resource, and reports no children or parents so every node shows at one level.
 */
package app.sharing.invites;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.connections.tree.AbstractShareContentProvider;
import app.connections.tree.ShareItemHolder;

/**
 * Provides the shareable resources as flat elements without children.
 */
class ShareContentProvider extends AbstractShareContentProvider {

    public ShareContentProvider(List<? extends Pair<?, ?>> resourcesToShare) {
        resourcesToShare.forEach(pair -> {
            // The cast throws ClassCastException when a pair's first element is not a
            // ShareItemHolder.
            ShareableResource resourceNode = ((ShareItemHolder) pair.getFirst()).getResource();
            if (resourceNode != null) {
                roots.add(resourceNode.toTreeNode(null));
            }
        });
    }

    public Object[] getElements(Object element) {
        // Returns the input's own items when it is a List, and an empty array for any other input.
        return element instanceof List<?> list ? list.toArray() : new Object[0];
    }

    @Override
    public Object[] getChildren(Object element) {
        return new Object[0];
    }

    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }

}
