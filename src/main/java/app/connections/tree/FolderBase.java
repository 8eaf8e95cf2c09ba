/*
 * Gives top-level folders a title that can be changed and a plain list of children. A folder built
 * under a parent has a null title until setTitle is called.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A top-level folder of the resources tree with a title that may change (e.g. to show a count)
 * and a list of child nodes that the subclass fills.
 */
public abstract class FolderBase extends TreeNode {

  protected final List<TreeNode> children = new ArrayList<>();
  private String title;

  protected FolderBase(String title) {
    // No parent, so this is a top-level folder.
    super(null);
    this.title = title;
  }

  /** A folder under another node, whose subclass supplies its name. */
  protected FolderBase(TreeNode parent) {
    super(parent);
  }

  protected void setTitle(String title) {
    this.title = title;
  }

  @Override
  public String getName() {
    return title;
  }

  @Override
  public Collection getChildren() {
    // Returns the live list, not a copy, so any change to children shows at once.
    return children;
  }

  /** The children are filled by {@link #refresh()}, so the folder counts as loaded. */
  @Override
  public boolean isLoaded() {
    return true;
  }
}
