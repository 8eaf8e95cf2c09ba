/*
 * The root folder for local resources of one share type. It refreshes itself as soon as it is
 * built and reports itself local, which makes every descendant local too, because TreeNode.isLocal
 * walks up the parent chain.
 */
package app.connections.tree;

import t3.sharing.ShareType;
import t3.utils.gui.icons.IconName;

public class LocalResourcesFolder extends ResourceFolder implements Visitable {

  private static final String TITLE = "Local resources";

  public LocalResourcesFolder(ShareType type) {
    super(TITLE, type);
    this.refresh();
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public IconName getIcon() {
    return IconName.LocalFolder;
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }
}
