/*
 * Shows one Quick Share request as a leaf row named after the share. Review, accept and decline
 * hand the share to the shared InvitationManager. As a ShareItemHolder the row could carry a
 * colour, but it gives none.
 */
package app.connections.tree;

import app.sharing.invites.InvitationManager;

import java.util.Collection;
import java.util.Collections;

import t3.sharing.QuickShare;
import t3.utils.gui.icons.IconName;

/**
 * A row for one Quick Share request.
 */
public class QuickShareNode extends TreeNode implements Visitable, ShareItemHolder {

  private final QuickShare share;

  public QuickShareNode(TreeNode parent, QuickShare share) {
    super(parent);
    this.share = share;
  }

  /**
   * There is nothing to reload: the row only wraps its share.
   */
  @Override
  public void refresh() {
  }

  @Override
  public String getName() {
    return share.getName();
  }

  @Override
  public IconName getIcon() {
    return IconName.QuickShareInviteFolder;
  }

  /**
   * The row is a leaf: it has no children, counts as loaded and is not expandable.
   */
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

  @Override
  public void review() {
    InvitationManager.INSTANCE.showQuickShareDetails(share);
  }

  @Override
  public void accept() {
    InvitationManager.INSTANCE.acceptQuickShare(share);
  }

  @Override
  public void decline() {
    InvitationManager.INSTANCE.declineQuickShare(share);
  }

  /** A request row has no colour of its own. */
  @Override
  public Appearance getAppearance() {
    return () -> null;
  }
}
