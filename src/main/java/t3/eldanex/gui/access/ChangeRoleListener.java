package t3.eldanex.gui.access;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChangeRoleListener extends SelectionAdapter {
    final AddStageListener addStageListener;
    final AssignRoleListener assignListener;

    ChangeRoleListener(
        AssignRoleListener assignListener,
        AddStageListener addStageListener) {
        this.assignListener = assignListener;
        this.addStageListener = addStageListener;
    }

    /**
     * Reopens the role dialog on the same stage model, using the shell, access manager, context
     * and scope of the original assignment.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        ToolbarItem assignRule = new ToolbarItem(
            this.assignListener.sortOrder.getShell(), false,
            this.assignListener.sortOrder.accessManager);
        assignRule.setModel(this.addStageListener.getModel());
        assignRule.setContext(this.assignListener.sortOrder.context,
                this.assignListener.sortOrder.scope);
        assignRule.open();
    }
}
