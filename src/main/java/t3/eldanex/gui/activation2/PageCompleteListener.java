/*
 * Listener that, on each click, sets the EULA page's completion state to its agree button's
 * selection.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageCompleteListener extends SelectionAdapter {

    final EulaPage owner;

    PageCompleteListener(EulaPage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setPageComplete(owner.agreeButton.getSelection());
    }
}
