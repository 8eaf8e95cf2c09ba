/*
 * Handles a page-navigation selection by moving the pager's offset back to the start of its page
 * and loading that page.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageNavListener extends SelectionAdapter {

    final PagedView view;

    PageNavListener(PagedView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int offset = view.resultPager.getOffset();
        // round down to the start of the current page
        offset = Math.max(0, offset/view.pageSize*view.pageSize);
        view.goToPage(offset, view.pageSize);
    }

}
