/*
 * Watches a tab folder's selection and, when the selected tab holds its owning ExplainView, builds
 * that view's widgets if needed and shows any pending hint.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {

    final ExplainView owner;

    TabSelectionListener(ExplainView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.item instanceof CTabItem && ((CTabItem) e.item).getControl() == owner) {
            owner.refresh();
            owner.updateExplainHint();
        }
    }
}
