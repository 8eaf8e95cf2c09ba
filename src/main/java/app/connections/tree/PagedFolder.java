/*
 * Paging contract for folders that show a limited number of children with a load-more entry.
 */
package app.connections.tree;

public interface PagedFolder {

  int DEFAULT_PAGE_SIZE = 10;

  int getPageSize();

  void setPageSize(int pageSize);

  void reload(boolean resetLoadSize);

  default void loadMore(int moreCount) {
    // Grows the page and reloads without a reset, so a page of 10 plus 10 reloads with 20.
    setPageSize(getPageSize() + moreCount);
    reload(false);
  }

  default void resetPageSizeIfNeeded(boolean reset) {
    if (reset) {
      setPageSize(DEFAULT_PAGE_SIZE);
    }
  }
}
