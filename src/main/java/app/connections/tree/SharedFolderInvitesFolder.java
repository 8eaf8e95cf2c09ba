/*
 * Lists team-sharing folder invitations from the invitation manager, newest in list order first, a
 * page at a time. Reload rebuilds the children from scratch and adds the load-more node when
 * invitations remain hidden. Refresh decides whether the page size returns to the default.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.common.license.LicenseStore;
import t3.sharing.FolderInvitation;
import app.sharing.invites.InvitationManager;
import t3.utils.gui.icons.IconName;

public class SharedFolderInvitesFolder extends FolderBase implements Visitable, PagedFolder {

  private static final String TITLE = "Shared folder invites";
  private final LoadMoreNode loadMoreNode = new LoadMoreNode(this);
  private int pageSize = DEFAULT_PAGE_SIZE;
  private int totalCount;

  public SharedFolderInvitesFolder() {
    super(TITLE);
  }

  @Override
  public int getPageSize() {
    return pageSize;
  }

  @Override
  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  @Override
  public void refresh() {
    // Passes true, restoring the default page, when the count from the last reload still equals
    // the manager's current count; a changed count keeps the page size.
    this.reload(totalCount == InvitationManager.INSTANCE.getNbrTeamSharingFolderInvitations());
  }

  @Override
  public void reload(boolean reset) {
    resetPageSizeIfNeeded(reset);
    children.clear();
    int nodesLeft = pageSize;
    // The invitations are copied first so reversing them leaves the manager's list as it was.
    List<FolderInvitation> invites = new ArrayList(
        InvitationManager.INSTANCE.getTeamSharingFolderInvitations());
    Collections.reverse(invites);

    totalCount = invites.size();
    // Counts of 100 or more are shown as "99+", so 120 invites give "Shared folder invites (99+)".
    setTitle(String.format("Shared folder invites (%s)",
        totalCount < 100 ? totalCount : "99+"));
    for (FolderInvitation invite :invites) {
      children.add(new InviteNode(this, invite));
      // With 14 invites and a page of 10, ten invite nodes are added; since 10 is below 14 the
      // load-more node follows. A page size of 0 never brings the counter to zero, so every invite
      // is added.
      if (--nodesLeft == 0) {
        break;
      }
    }
    if (children.size() < totalCount) {
      // The same load-more node instance is reused on each reload, as the children list was
      // cleared first.
      this.children.add(loadMoreNode);
    }
  }

  @Override
  public IconName getIcon() {
    return IconName.TeamShareInviteFolder;
  }

  @Override
  public boolean isRemovable() {
    return !LicenseStore.isVerified();
  }

  @Override
  public boolean hasChildren() {
    return !this.children.isEmpty();
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }

}
