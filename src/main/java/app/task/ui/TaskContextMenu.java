/*
 * Rebuilds a task tree's popup menu each time it opens from the owner panel's current selection.
 * menuShown disposes the previous items, derives flags from the selection (any folder, any running
 * task, more than one task), and uses them to enable or disable the Run, New, Edit, Rename,
 * Duplicate, Delete, Schedule and Unschedule items. Task actions get a listener built around this
 * object, and every item gets an accelerator by action id. When a selected task has children,
 * expand and collapse items that drive the owner's tree viewer are appended at the end.
 */
package app.task.ui;

import static org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter;
import static t3.utils.keys.ActionId.*;
import static t3.utils.keys.ShortcutUtils.setMenuAccelerator;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuUtils;
import app.task.Task;
import t3.utils.gui.ActionMenuItem;
import t3.utils.tree.TreeExpansion;

/**
 * Only menuShown is overridden, so hiding the menu leaves its items in place until the next show
 * disposes them.
 */
class TaskContextMenu extends MenuAdapter {

    /**
     * The popup whose items are replaced on every show; fixed at construction.
     */
    final Menu menu;
    /**
     * Supplies the selection, the run check and the tree host that the menu reads while it is
     * being built.
     */
    final TasksPanel owner;

    TaskContextMenu( TasksPanel owner, Menu menu ) {
        super();
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown( MenuEvent event ) {
        // The items are rebuilt each time the menu is shown
        for( MenuItem item : menu.getItems() ) {
            // Without disposal, the new items would be added after the ones from earlier shows.
            item.dispose();
        }

        // The flags below come from this one list, so enabled states reflect the selection at the
        // moment the menu opens.
        List<Task> selectedTasks = owner.getSelectedTasks();
        // With nothing selected, only New folder and New Task are offered (so the first task can be
        // made here). The code after this point also calls get( 0 ) and relies on the selection
        // being non-empty.
        if( owner.getSelectedTasks().isEmpty() ) {
            addNewItems( true );
            return;
        }

        // anyMatch means a single folder or running task in a mixed selection is enough; for
        // example, two idle tasks plus one running task make someSelectedTasksAreRunning true and
        // disable Run, Edit, Rename, Duplicate, Delete, Schedule and Unschedule.
        boolean someSelectedTasksAreFolders = selectedTasks.stream().anyMatch( Task::isFolder );
        boolean someSelectedTasksAreRunning = selectedTasks.stream().anyMatch( Task::isRunning );

        boolean multipleTasksAreSelected = selectedTasks.size() > 1;
        boolean canRunSelectedTask = owner.canRun();

        ActionMenuItem runMenuItem = new ActionMenuItem( menu, SWT.NONE );
        runMenuItem.setText( "Run" );
        runMenuItem.setImage( TasksPanel.RUN_IMAGE );
        setMenuAccelerator( runMenuItem, TASKS_RUN_TASK );
        runMenuItem.addSelectionListener( new RunTaskListener( this ) );
        // Run also needs the owner's own canRun check, besides no selected task running.
        runMenuItem.setEnabled( !someSelectedTasksAreRunning && canRunSelectedTask );

        new MenuItem( menu, SWT.SEPARATOR );

        // A new folder needs a single parent position, so more than one selected task disables it.
        addNewItems( !multipleTasksAreSelected );

        ActionMenuItem editTaskMenuItem = new ActionMenuItem( menu, SWT.NONE );
        editTaskMenuItem.setText( "Edit..." );
        editTaskMenuItem.setImage( TasksPanel.EDIT_IMAGE );
        setMenuAccelerator( editTaskMenuItem, TASKS_EDIT_TASK );
        editTaskMenuItem.addSelectionListener( new EditTaskListener( this ) );
        // Edit is enabled only when the selection holds no folder and no running task, whatever
        // the count.
        editTaskMenuItem.setEnabled( !someSelectedTasksAreFolders && !someSelectedTasksAreRunning );

        ActionMenuItem renameTaskMenuItem = new ActionMenuItem( menu, SWT.NONE );
        renameTaskMenuItem.setText( "Rename" );
        renameTaskMenuItem.setImage( TasksPanel.RENAME_IMAGE );
        setMenuAccelerator( renameTaskMenuItem, TASKS_RENAME_TASK );
        renameTaskMenuItem.addSelectionListener( new RenameTaskListener( this ) );
        // Rename needs exactly one task, unlike Edit and Duplicate, which accept several.
        renameTaskMenuItem.setEnabled( owner.getSelectedTasks().size() == 1 && !someSelectedTasksAreRunning );

        ActionMenuItem duplicateTaskMenuItem = new ActionMenuItem( menu, SWT.NONE );
        duplicateTaskMenuItem.setImage( TasksPanel.DUPLICATE_IMAGE );
        duplicateTaskMenuItem.setText( "Duplicate" );
        setMenuAccelerator( duplicateTaskMenuItem, TASKS_CLONE_TASK );
        duplicateTaskMenuItem.addSelectionListener( new DuplicateTaskListener( this ) );
        duplicateTaskMenuItem.setEnabled( !someSelectedTasksAreFolders && !someSelectedTasksAreRunning );

        ActionMenuItem deleteTaskMenuItem = new ActionMenuItem( menu, SWT.NONE );
        deleteTaskMenuItem.setText( "Delete" );
        deleteTaskMenuItem.setImage( TasksPanel.DELETE_IMAGE );
        setMenuAccelerator( deleteTaskMenuItem, GENERAL_REMOVE_ITEM );
        deleteTaskMenuItem.addSelectionListener( new DeleteTaskListener( this ) );
        // Delete checks only for running tasks, so folders and multiple tasks can be deleted.
        deleteTaskMenuItem.setEnabled( !someSelectedTasksAreRunning );

        new MenuItem( menu, SWT.SEPARATOR );

        ActionMenuItem scheduleTaskMenuItem = new ActionMenuItem( menu, SWT.NONE );
        scheduleTaskMenuItem.setText( "Schedule" );
        scheduleTaskMenuItem.setImage( TasksPanel.SCHEDULE_IMAGE );
        setMenuAccelerator( scheduleTaskMenuItem, TASKS_SCHEDULE_TASK );
        scheduleTaskMenuItem.addSelectionListener( new ScheduleTaskListener( this ) );
        scheduleTaskMenuItem.setEnabled( !someSelectedTasksAreFolders && !someSelectedTasksAreRunning );

        ActionMenuItem unscheduleTaskMenuItem = new ActionMenuItem( this.menu, SWT.NONE );
        unscheduleTaskMenuItem.setText( "Unschedule" );
        unscheduleTaskMenuItem.setImage( TasksPanel.UNSCHEDULE_IMAGE );
        setMenuAccelerator( unscheduleTaskMenuItem, TASKS_UNSCHEDULE_TASK );
        unscheduleTaskMenuItem.addSelectionListener( new UnscheduleTaskListener( this ) );
        // Needs at least one task with a non-null schedule; for example, two plain tasks where one
        // is scheduled enable Unschedule.
        unscheduleTaskMenuItem.setEnabled( owner.getSelectedTasks().stream().anyMatch( task -> task.getSchedule() != null ) && !someSelectedTasksAreFolders && !someSelectedTasksAreRunning );

        // Called once the action items exist and before the tree-navigation items below are
        // appended.
        owner.treeHost.getMenuBinder().bindMenu( this.menu );

        boolean someSelectedTasksHaveChildren = selectedTasks.stream().anyMatch( Task::hasChildren );
        boolean someSelectedTasksAreTreeFolders = selectedTasks.stream().anyMatch( Task::isTreeFolder );

        if( someSelectedTasksHaveChildren ) {
            MenuUtils.addTrailingSeparator( menu );

            TreeViewer treeViewer = owner.treeHost.getViewer();

            // The single-task items read one task's expanded state, so they are only offered for a
            // single selection.
            if( !multipleTasksAreSelected ) {
                Task selectedTask = selectedTasks.get( 0 );
                // Captured once at show time; the item's label, accelerator and action all use
                // this value rather than the state at click time.
                boolean taskIsExpanded = treeViewer.getExpandedState( selectedTask );
                boolean taskHasExpandableChildren = false;
                
                // Recursive expanding only makes sense if some child can itself be expanded
                ITreeContentProvider contentProvider = owner.treeHost.getContentProvider();
                // The scan stops at the first child that has children of its own, which is enough
                // to show the recursive item.
                for( Object objChild : contentProvider.getChildren( selectedTask ) ) {
                    if( contentProvider.hasChildren( objChild ) ) {
                        taskHasExpandableChildren = true;
                        break;
                    }
                }

                ActionMenuItem expandAndCollapseMenuItem = new ActionMenuItem( menu, SWT.NONE );
                expandAndCollapseMenuItem.setText( taskIsExpanded ? "&Collapse" : "&Expand" );
                // Sets the opposite of the state captured when the menu opened, for example
                // collapsing a task that was expanded then.
                expandAndCollapseMenuItem.addSelectionListener( widgetSelectedAdapter( event1 -> treeViewer.setExpandedState( selectedTask, !taskIsExpanded ) ) );
                setMenuAccelerator( expandAndCollapseMenuItem, taskIsExpanded ? GENERAL_COLLAPSE : GENERAL_EXPAND );

                if( taskHasExpandableChildren ) {
                    ActionMenuItem expandAndCollapseRecursivelyMenuItem = new ActionMenuItem( menu, SWT.NONE );
                    expandAndCollapseRecursivelyMenuItem.setText( taskIsExpanded ? "&Collapse recursively" : "&Expand recursively" );
                    expandAndCollapseRecursivelyMenuItem.addSelectionListener( widgetSelectedAdapter( event1 -> {
                        if( taskIsExpanded ) {
                            // TreeExpansion receives the whole viewer, not selectedTask.
                            TreeExpansion.collapseRecursively( treeViewer, true );
                        }
                        else {
                            TreeExpansion.expandRecursively( treeViewer, true );
                        }
                    } ) );
                    setMenuAccelerator( expandAndCollapseRecursivelyMenuItem, taskIsExpanded ? GENERAL_COLLAPSE_RECURSIVELY : GENERAL_EXPAND_RECURSIVELY );
                }
            }

            // Any tree folder in the selection, single or multiple, adds the whole-tree items.
            if( someSelectedTasksAreTreeFolders ) {
                ActionMenuItem expandAllFoldersMenuItem = new ActionMenuItem( menu, SWT.NONE );
                expandAllFoldersMenuItem.setText( "&Expand all folders" );
                // Acts on every node in the viewer, not only the selected tasks.
                expandAllFoldersMenuItem.addSelectionListener( widgetSelectedAdapter( event1 -> treeViewer.expandAll() ) );
                setMenuAccelerator( expandAllFoldersMenuItem, GENERAL_EXPAND_ALL );

                ActionMenuItem collapseAllFoldersMenuItem = new ActionMenuItem( menu, SWT.NONE );
                collapseAllFoldersMenuItem.setText( "&Collapse all folders" );
                collapseAllFoldersMenuItem.addSelectionListener( widgetSelectedAdapter( event1 -> treeViewer.collapseAll() ) );
                setMenuAccelerator( collapseAllFoldersMenuItem, GENERAL_COLLAPSE_ALL );
            }
        }
    }

    /** New folder (enabled as given) and New Task, which gets no such rule and stays enabled. */
    private void addNewItems( boolean newFolderEnabled ) {
        ActionMenuItem newFolderMenuItem = new ActionMenuItem( menu, SWT.NONE );
        newFolderMenuItem.setText( "New folder" );
        newFolderMenuItem.setImage( TasksPanel.NEW_FOLDER_IMAGE );
        setMenuAccelerator( newFolderMenuItem, TASKS_CREATE_FOLDER );
        newFolderMenuItem.addSelectionListener( new NewFolderListener( this ) );
        // From menuShown this is true when nothing is selected or exactly one task is, and false
        // for two or more.
        newFolderMenuItem.setEnabled( newFolderEnabled );

        ActionMenuItem newTaskMenuItem = new ActionMenuItem( menu, SWT.NONE );
        newTaskMenuItem.setText( "New Task" );
        newTaskMenuItem.setImage( TasksPanel.NEW_TASK_IMAGE );
        setMenuAccelerator( newTaskMenuItem, TASKS_CREATE_TASK );
        newTaskMenuItem.addSelectionListener( new NewTaskListener( this ) );
    }
}
