package app.connections.tree;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Objects;

import t3.folders.SharedFolder;
import t3.utils.gui.icons.IconName;

/**
 * Ancestor for all tree elements regardless of type
 */
public abstract class TreeNode {

  private TreeNode parent;

  protected TreeNode(TreeNode parent) {
    this.parent = parent;
  }

  public TreeNode getParent() {
    return parent;
  }

  protected void setParentIfNull(TreeNode passed, TreeNode mine) {
    // Uses passed when it is non-null, otherwise mine. Despite the name, an existing parent is
    // overwritten.
    parent = passed == null ? mine : passed;
  }

  public abstract void refresh();

  public abstract String getName();

  public abstract IconName getIcon();

  public abstract boolean hasChildren();

  public abstract Collection<TreeNode> getChildren();

  public abstract boolean isLoaded();

  /** The object this node stands for; the node itself by default. */
  public Object getValue() {
    return this;
  }

  /** The saved form of what the node shows, or null while it is not saved. */
  public Object getSavedState() {
    return this;
  }

  public boolean isExpandable() {
    return true;
  }

  public boolean isRemovable() {
    return false;
  }

  /**
   * Same icon and same trimmed name, ignoring case
   */
  boolean isSameAs(TreeNode other) {
    boolean sameCategory = Objects.equals(this.getIcon(), other.getIcon());
    boolean sameName =
        Strings.nullToEmpty(this.getName()).trim()
            .equalsIgnoreCase(Strings.nullToEmpty(other.getName()).trim());
    return sameCategory && sameName;
  }

  public boolean isLocal() {
    // A root node counts as local; otherwise locality comes from the parent chain.
    return getParent() == null || getParent().isLocal();
  }

  public boolean isInFolder() {
    // True only if the nearest resource folder is a SharedFolder.
    return findFolder() instanceof SharedFolder;
  }

  /**
   * Walks up recursively, so the cost grows with depth.
   */
  public TreeNode getRoot() {
    TreeNode parent = getParent();
    if (parent == null) {
      return this;
    }
    return parent.getRoot();
  }

  /**
   * @return this node or the closest parent if it is a resource folder, else null
   */
  ResourceFolder findFolder() {
    // Checks this node, then its parent, then recurses upward; returns null if no ancestor is a
    // ResourceFolder.
    TreeNode item = this;
    if (item instanceof ResourceFolder) {
      return (ResourceFolder) item;
    }
    TreeNode parent = getParent();
    if (parent instanceof ResourceFolder) {
      return (ResourceFolder) parent;
    } else {
      return parent == null ? null : parent.findFolder();
    }
  }

  /** Hands the node to the visitor's overload for its type. */
  public void accept(NodeVisitor visitor) {
    dispatch(visitor);
  }

  public void dispatch(NodeVisitor visitor) {
    TreeNode node = this;
    // Nodes that are not Visitable are skipped silently.
    if (node instanceof Visitable) {
      ((Visitable) node).accept(visitor);
    } else {
      visitor.visit(node);
    }
  }
}
