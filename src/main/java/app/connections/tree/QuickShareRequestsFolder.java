/*
 * Lists Quick Share invitations from the invitation manager, newest in list order first, one page
 * at a time. Reload rebuilds the children from scratch and appends the shared load-more node when
 * some invitations stay hidden. Refresh picks whether the page size goes back to the default.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.common.license.LicenseStore;
import t3.sharing.QuickShare;
import app.sharing.invites.InvitationManager;
import t3.utils.gui.icons.IconName;

public class QuickShareRequestsFolder extends FolderBase implements Visitable, PagedFolder {

  private static final String TITLE = "Quick Share requests";
  private final LoadMoreNode loadMoreNode = new LoadMoreNode(this);
  private int pageSize = DEFAULT_PAGE_SIZE;
  private int totalCount;

  public QuickShareRequestsFolder() {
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
    // Resets to the default page when the count from the last reload still matches the manager's
    // count; when the count has changed, the current page size is kept.
    this.reload(totalCount == InvitationManager.INSTANCE.getNbrQuickShareInvitations());
  }

  @Override
  public void reload(boolean reset) {
    resetPageSizeIfNeeded(reset);
    int nodesLeft = pageSize;
    children.clear();
    // Copied before reversing so the manager's own list is not reordered.
    List<QuickShare> invites = new ArrayList(
        InvitationManager.INSTANCE.getQuickShareInvitations());
    Collections.reverse(invites);

    totalCount = invites.size();
    // The count is capped for display: 150 invitations give "Quick Share requests (99+)".
    setTitle(String.format("Quick Share requests (%s)",
        totalCount < 100 ? totalCount : "99+"));
    for (QuickShare invite : invites) {
      children.add(invite.createNode(this));
      // Stops once pageSize nodes are added; with 25 invitations and a page of 10, ten nodes plus
      // the load-more node result. With a page size of 0 the counter passes zero and every
      // invitation is added.
      if (--nodesLeft == 0) {
        break;
      }
    }
    if (children.size() < totalCount) {
      this.children.add(loadMoreNode);
    }
  }

  @Override
  public IconName getIcon() {
    return IconName.QuickShareInviteFolder;
  }

  @Override
  public boolean isRemovable() {
    return !LicenseStore.isVerified();
  }

  @Override
  public boolean hasChildren() {
    // The load-more node counts as a child here, as it is in the same list.
    return !this.children.isEmpty();
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }

}
