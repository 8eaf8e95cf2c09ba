/*
 * Adapts an EditingHandler to JFace column editing by passing each callback straight to the
 * handler, and gives the handler the owner's table when an editor is built.
 */
package t3.utils.tablecolumns;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.utils.telemetry.AiHelperTelemetry;

class CellEditingSupport extends EditingSupport {
    final ColumnController owner;
    final EditingHandler editingHandler;

    CellEditingSupport(ColumnController owner, ColumnViewer viewer, EditingHandler editingHandler) {
        super(viewer);

        this.owner = owner;
        this.editingHandler = editingHandler;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        CellEditor editor = editingHandler.createEditor(element, owner.table);

        // A null editor means the cell does not open for editing, so telemetry logs a started
        // inline edit only when the handler supplied one.
        if (editor != null) {
            AiHelperTelemetry.INSTANCE.logInlineEditStarted();
        }

        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return editingHandler.canEdit(element);
    }

    @Override
    protected Object getValue(Object element) {
        return editingHandler.getValue(element);
    }

    @Override
    protected void setValue(Object element, Object value) {
        editingHandler.setValue(element, value);
    }
}
