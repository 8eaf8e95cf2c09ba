/*
 * Node contract for a lazy tree. The tree reads text and image for each row and asks hasChildren
 * whether to show an expand arrow. It loads children from the future that getChildren returns;
 * TreeViewPanel expects that future to hold a List and treats null as no children.
 */
package t3.utils.gui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

/**
 * A node of a lazily loaded tree: its label, icon and children, which may arrive later.
 */
public interface TreeElement {

    /** The label shown for the node; null for none. */
    String getText();

    /** The icon shown for the node; null for none. */
    Image getImage();

    /** Completes with the list of child nodes. */
    CompletableFuture getChildren();

    /** True when the node has, or may have, children. */
    boolean hasChildren();

    /** True when the node can never have children. */
    default boolean isLeaf() {
        return false;
    }
}
