/*
 * Shows one shared-folder invitation as a leaf row named after the invited folder. Review, accept
 * and decline each hand the invitation to the shared InvitationManager, which does the work.
 */
package app.connections.tree;

import app.sharing.invites.InvitationManager;

import java.util.Collection;
import java.util.Collections;

import t3.sharing.FolderInvitation;
import t3.utils.gui.icons.IconName;

/**
 * A row for one invitation to a shared folder.
 */
public class InviteNode extends TreeNode implements Visitable {

  private final FolderInvitation invitation;

  public InviteNode(TreeNode parent, FolderInvitation invitation) {
    super(parent);
    this.invitation = invitation;
  }

  /** Shows the invitation and lets the user accept or decline it. */
  public void review() {
    InvitationManager.INSTANCE.showInvitationDetails(invitation);
  }

  /** Accepts the invitation on the server and takes it off the list. */
  public void accept() {
    InvitationManager.INSTANCE.acceptSharedFolderInvitation(invitation);
  }

  /** Declines the invitation on the server and takes it off the list. */
  public void decline() {
    InvitationManager.INSTANCE.declineSharedFolderInvitation(invitation);
  }

  /**
   * There is nothing to reload: the row only wraps its invitation and has no children.
   */
  @Override
  public void refresh() {
  }

  @Override
  public String getName() {
    return invitation.getFolderName();
  }

  @Override
  public IconName getIcon() {
    return IconName.TeamShareInviteFolder;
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
    // Calls the visit(InviteNode) overload, so visitors can tell invitation rows from other rows.
    visitor.visit(this);
  }
}
