/*
 * Drives checkbox state in a JFace viewer. An element is checked exactly when
 * TabHost.checkedElements contains it, and no element is ever grayed.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ICheckStateProvider;

class ConnectionCheckStateProvider implements ICheckStateProvider {

    final TabHost model;

    ConnectionCheckStateProvider(final TabHost model) {
        this.model = model;
    }

    @Override
    public boolean isChecked(final Object element) {
        return model.checkedElements.contains(element);
    }

    @Override
    public boolean isGrayed(final Object element) {
        return false;
    }
}
