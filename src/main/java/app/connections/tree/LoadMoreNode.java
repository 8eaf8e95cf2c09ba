/*
 * Adds a row that grows a paged folder by one page when it is used. The row holds the folder, asks
 * it to load more, and is a leaf with no icon.
 */
package app.connections.tree;

import java.util.Collection;
import java.util.Collections;

import t3.utils.gui.icons.IconName;

/**
 * The last row of a paged folder while some of its items are hidden; opening it shows one page more.
 */
public class LoadMoreNode extends TreeNode implements Visitable {

  private final PagedFolder folder;

  public LoadMoreNode(PagedFolder folder) {
    // The folder becomes the row's parent only when it is also a tree node; otherwise the row has
    // no parent.
    super(folder instanceof TreeNode ? (TreeNode) folder : null);
    this.folder = folder;
  }

  /** Grows the folder's page by the default page size. */
  public void showMore() {
    folder.loadMore(PagedFolder.DEFAULT_PAGE_SIZE);
  }

  @Override
  public void refresh() {
  }

  @Override
  public String getName() {
    return "Load more...";
  }

  @Override
  public IconName getIcon() {
    // Returns null: the row has no icon.
    return null;
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public Collection getChildren() {
    return Collections.emptyList();
  }

  @Override
  public boolean isLoaded() {
    return true;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }
}
