/*
 * Opens the description Link through SwtUtils.openLink whenever one of its anchors is selected;
 * the owning banner is stored alongside.
 */
package t3.utils.gui.license.notice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.SwtUtils;

class LinkSelectionListener extends SelectionAdapter {

    final Link link;
    final LicenseBanner owner;

    LinkSelectionListener(LicenseBanner owner, Link link) {
        this.owner = owner;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        SwtUtils.openLink(link);
    }

}
