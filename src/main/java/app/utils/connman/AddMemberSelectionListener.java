/*
 * Handles the add-member button. It opens an AddMemberDialog seeded from the members viewer. On OK
 * it adds the returned AuthMethod to the editor and selects it.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.AuthMethod;

class AddMemberSelectionListener extends SelectionAdapter {

    final ConnectionEditor owner;

    AddMemberSelectionListener(final ConnectionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final AddMemberDialog am = new AddMemberDialog(owner.getShell());
        am.setWindowTitle("Add New Member");
        // The first selected member, if there is one, seeds the dialog. With nothing selected a
        // fresh AuthMethod is used, so setMember is never given null.
        final IStructuredSelection selection = (IStructuredSelection) owner.membersViewer.getSelection();
        if (!selection.isEmpty()) {
            am.setMember((AuthMethod) selection.getFirstElement());
        } else {
            am.setMember(new AuthMethod());
        }
        if (Dialog.OK == am.open()) {
            final AuthMethod nma = am.getMember();
            if (null != nma) {
                owner.addMember(nma);
                // The refresh has to come before setSelection, so the viewer already shows the new
                // element it is asked to select.
                owner.membersViewer.refresh();
                owner.membersViewer.setSelection(new StructuredSelection(nma));
            }
        }
    }
}
