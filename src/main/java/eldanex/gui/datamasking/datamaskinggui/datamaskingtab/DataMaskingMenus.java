/*
 * Wires the masking tree's context menu, keyboard shortcuts and double-click handling to a
 * MaskingController. createMenu installs an empty menu with a MenuShowListener, and populateMenu
 * rebuilds that menu's items. Each item's enabled state is taken from the tree view's precondition
 * check at the moment of building. Shortcuts reuse the same checks through a ShortcutTable bound
 * to the tree. createMenu has to run before populateMenu, which reads the menu back from the tree.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveAction;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.IconFactory;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutBinder;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;

public class DataMaskingMenus {

    /**
     * The constructor is protected because every member of this class is static.
     */
    protected DataMaskingMenus() {
    }

    protected static void createMenu(MaskingController controller,
                                     MaskingTreeView treeView) {
        Tree tree = treeView.getViewer().getTree();
        // The menu is set on the tree before the listener is added, because the next line reads it
        // back through getMenu.
        tree.setMenu(new Menu(tree));
        tree.getMenu().addMenuListener(new MenuShowListener(controller, treeView));
    }

    static void populateMenu(MaskingController controller,
                             MaskingTreeView treeView) {

        // Relies on createMenu having installed a menu. Without one, getMenu returns null and the
        // next call fails.
        Menu menu = treeView.getViewer().getTree().getMenu();

        // Disposing the old items first stops repeated calls from stacking duplicates, so each
        // call leaves exactly six items.
        MenuItem[] menuItems = menu.getItems();
        for (MenuItem item : menuItems) {
            item.dispose();
        }

        // Every item follows the same pattern: label, icon, accelerator text from its shortcut id,
        // a listener that forwards to the controller, and an enabled state. That state is fixed
        // from the selection at this call, so it can go stale until the menu is rebuilt.
        MenuItem editItem = new ActionMenuItem(menu,SWT.PUSH);
        {
            editItem.setText("Edit");
            editItem.setImage(IconFactory.getImage(IconName.Edit));
            ShortcutUtils.setMenuAccelerator(editItem, ActionId.DATA_MASKING_EDIT_MASK);
            editItem.addSelectionListener(new EditMaskingListener(controller));
            editItem.setEnabled(treeView.isActionAllowed(MaskingPrecondition.EDIT_MASKING));
        }

        MenuItem addChildItem = new ActionMenuItem(menu,SWT.PUSH);
        {
            addChildItem.setText("Add child");
            addChildItem.setImage(IconFactory.getImage(IconName.AddChildMapping));
            ShortcutUtils.setMenuAccelerator(addChildItem, ActionId.DATA_MASKING_ADD_CHILD);
            addChildItem.addSelectionListener(new AddChildListener(controller));
            addChildItem.setEnabled(treeView.isActionAllowed(MaskingPrecondition.ADD_CHILD));
        }

        MenuItem addSiblingItem = new ActionMenuItem(menu,SWT.PUSH);
        {
            addSiblingItem.setText("Add sibling");
            addSiblingItem.setImage(IconFactory.getImage(IconName.AddSiblingMapping));
            ShortcutUtils.setMenuAccelerator(addSiblingItem, ActionId.DATA_MASKING_ADD_SIBLING);
            addSiblingItem.addSelectionListener(new AddSiblingListener(controller));
            addSiblingItem.setEnabled(treeView.isActionAllowed(MaskingPrecondition.ADD_SIBLING));
        }

        MenuItem moveUpItem = new ActionMenuItem(menu,SWT.PUSH);
        {
            moveUpItem.setText("Move up");
            moveUpItem.setImage(IconFactory.getImage(IconName.MoveUp));
            ShortcutUtils.setMenuAccelerator(moveUpItem, ActionId.DATA_MASKING_MOVE_UP);
            moveUpItem.addSelectionListener(new MoveUpListener(controller)
            );
            moveUpItem.setEnabled(treeView.isActionAllowed(MaskingPrecondition.MOVE_UP));
        }
        MenuItem moveDownItem = new ActionMenuItem(menu,SWT.PUSH);
        {
            moveDownItem.setText("Move down");
            moveDownItem.setImage(IconFactory.getImage(IconName.MoveDown));
            ShortcutUtils.setMenuAccelerator(moveDownItem, ActionId.DATA_MASKING_MOVE_DOWN);
            moveDownItem.addSelectionListener(new MoveDownListener(controller));
            moveDownItem.setEnabled(treeView.isActionAllowed(MaskingPrecondition.MOVE_DOWN));
        }
        MenuItem removeItem = new ActionMenuItem(menu,SWT.PUSH);
        {
            removeItem.setText("Remove");
            removeItem.setImage(IconFactory.getImage(IconName.Delete));
            // Remove uses the general remove-item shortcut id rather than a masking-specific one,
            // which matches its binding in registerShortcuts.
            ShortcutUtils.setMenuAccelerator(removeItem, ActionId.GENERAL_REMOVE_ITEM);
            removeItem.addSelectionListener(new RemoveMaskingListener(controller));
            removeItem.setEnabled(treeView.isActionAllowed(MaskingPrecondition.REMOVE_MASKING));
        }

    }

    static void registerShortcuts(MaskingController controller, MaskingTreeView treeView) {
        // Each builder pairs an action id with an enabled check and a handler that runs the
        // controller action under the action class's key. The checks call the same isActionAllowed
        // as the menu and the toolbar, so all three agree on what is available.
        ShortcutTable table = new ShortcutTable();
        table.builderForShortcut(ActionId.DATA_MASKING_ADD_CHILD)
                .enabledWhen(() -> treeView.isActionAllowed(MaskingPrecondition.ADD_CHILD))
                .onAction(() -> controller.runAction(AddChildAction.actionKey));

        table.builderForShortcut(ActionId.DATA_MASKING_ADD_SIBLING)
                .enabledWhen(() -> treeView.isActionAllowed(MaskingPrecondition.ADD_SIBLING))
                .onAction(() -> controller.runAction(AddSiblingAction.actionKey));

        table.builderForShortcut(ActionId.DATA_MASKING_EDIT_MASK)
                .enabledWhen(() -> treeView.isActionAllowed(MaskingPrecondition.EDIT_MASKING))
                .onAction(() -> controller.runAction(EditAction.actionKey));

        table.builderForShortcut(ActionId.DATA_MASKING_MOVE_UP)
                .enabledWhen(() -> treeView.isActionAllowed(MaskingPrecondition.MOVE_UP))
                .onAction(() -> controller.runAction(MoveUpAction.actionKey));

        table.builderForShortcut(ActionId.DATA_MASKING_MOVE_DOWN)
                .enabledWhen(() -> treeView.isActionAllowed(MaskingPrecondition.MOVE_DOWN))
                .onAction(() -> controller.runAction(MoveDownAction.actionKey));

        // The last three entries use enabledIf with a predicate that ignores its argument. The
        // cast to Predicate<Void> fixes the lambda's target type.
        table.builderForShortcut(ActionId.GENERAL_REMOVE_ITEM)
                .enabledIf((Predicate<Void>) r -> treeView.isActionAllowed(MaskingPrecondition.REMOVE_MASKING))
                .onAction(() -> controller.runAction(RemoveAction.actionKey));

        // Undo and redo are enabled from the controller's own history state instead of the
        // selection, and they call the controller methods directly.
        table.builderForShortcut(ActionId.GENERAL_UNDO)
                .enabledIf((Predicate<Void>) r -> controller.canUndo())
                .onAction(controller::undo);

        table.builderForShortcut(ActionId.GENERAL_REDO)
                .enabledIf((Predicate<Void>) r -> controller.canRedo())
                .onAction(controller::redo);

        // Attaching happens last, after every entry is built, so the binder receives the complete
        // table for the tree widget.
        ShortcutBinder.attach(treeView.getViewer().getTree(), table);
    }

    /**
     * Attaches the double click listener to the tree viewer.
     */
    public static void attachDoubleClick(MaskingController controller, MaskingTreeView treeView) {
        // The listener gets both the controller and the view, so it can read the selection and act
        // on it.
        treeView.getViewer().addDoubleClickListener(
                new DoubleClickListener(controller, treeView));
    }

}
