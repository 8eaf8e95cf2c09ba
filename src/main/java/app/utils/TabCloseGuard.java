/*
 * Vetoes closing a tab whenever ActivityLog.canClose returns false for that tab item.
 */
package app.utils;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Widget;

public class TabCloseGuard extends CTabFolder2Adapter {

    @Override
    public void close(CTabFolderEvent event) {
        Widget wget = event.item;
        // An event whose item is not a CTabItem keeps its doit value, so the close goes ahead.
        if (wget instanceof CTabItem) {
            event.doit = ActivityLog.canClose((CTabItem) wget);
        }
    }

}
