/*
 * Builds the shortcut table for the documents table view. Each action id is bound to a handler on
 * the controller or on its actions object, and most bindings are guarded by a predicate on the
 * controller's current selection state. buildMenu registers some actions inline and the rest
 * through private helpers for view switching, adding fields, stepping, copying and removing.
 * Several ids are bound more than once, with different predicates and handlers. Predicates are
 * lambdas, so they read the selection state each time they are evaluated.
 */
package app.utils.docsview.tableview;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.docsview.CopyKind;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;

public class TableViewMenus {

    /**
     * Handlers written as controller.getActions()::name evaluate getActions() once, during this
     * call. The actions object must therefore exist before buildMenu runs, and a later replacement
     * of it is not seen by those handlers.
     */
    static ShortcutTable buildMenu(TableViewController controller) {
        ShortcutTable shortcuts = new ShortcutTable();

        registerViewActions(controller, shortcuts);

        // Refreshing the document is guarded by the selection state, while the view refresh below
        // has no predicate.
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_VIEW_REFRESH_DOCUMENT)
                .enabledWhen(() -> controller.getSelectionState().canRefreshDocument())
                .onAction(controller.getActions()::refreshDocument);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_VIEW_REFRESH_VIEW)
                .onAction(controller.getActions()::refresh);

        registerAddFieldActions(controller, shortcuts);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_RENAME_FIELD)
                .enabledWhen(() -> controller.getSelectionState().canRenameField())
                .onAction(controller.getActions()::renameField);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_EDIT_VALUE)
                .enabledWhen(() -> controller.getSelectionState().canEditValue())
                .onAction(controller.getActions()::editValue);

        // This is a second binding of the edit-value id, guarded by canEditSelectedValues and
        // calling editSelectedValues. Only its predicate and handler tell it apart from the
        // binding above.
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_EDIT_VALUE)
                .enabledWhen(() -> controller.getSelectionState().canEditSelectedValues())
                .onAction(controller.getActions()::editSelectedValues);

        // Toggling a column has no predicate and is handled by the controller itself rather than
        // its actions object.
        shortcuts.builderForShortcut(ActionId.RESULT_VIEWS_TOGGLE_COLUMN)
                .onAction(controller::toggleColumn);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT)
                .enabledWhen(() -> controller.getSelectionState().canInsertDocument())
                .onAction(controller.getActions()::insertDocument);

        // This is enabled only when the feature flag is on for this shell and a column is
        // selected; both conditions are checked on each evaluation.
        shortcuts.builderForShortcut(ActionId.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS)
                .enabledWhen(() -> FeatureFlags2.isEnabled(controller.getShell(), Feature.TOGGLE_EMBEDDED_FIELDS)
                    && controller.getSelectionState().getSelectedColumn().isPresent())
                .onAction(controller::toggleEmbeddedFields);

        registerStepActions(controller, shortcuts);

        registerCopyActions(controller, shortcuts);

        registerRemoveActions(controller, shortcuts);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT)
                .enabledWhen(() -> controller.getSelectionState().canViewDocument())
                .onAction(controller.getActions()::viewDocument);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT)
                .enabledWhen(() -> controller.getSelectionState().canEditDocument())
                .onAction(controller.getActions()::editDocument);
        
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_EDIT_PASTE_DOCUMENTS)
                .enabledWhen(() -> controller.getSelectionState().canPasteDocuments())
                .onAction(controller.getActions()::pasteDocuments);

        shortcuts.builderForShortcut(ActionId.GENERAL_SELECT_ALL)
                .onAction(controller::selectAll);
        
        // The dialog handlers are lambdas so they can pass false, which also means getActions() is
        // looked up only when they run.
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_UPDATE_DIALOG)
                .enabledWhen(() -> controller.getSelectionState().canOpenCollectionDialog())
                .onAction(() -> controller.getActions().openUpdateDialog(false));
        
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_COLLECTION_REMOVE_DIALOG)
                .enabledWhen(() -> controller.getSelectionState().canOpenCollectionDialog())
                .onAction(() -> controller.getActions().openRemoveDialog(false));

        shortcuts.builderForShortcut(ActionId.RESULT_VIEWS_FOLLOW_REFERENCE)
                .enabledWhen(() -> controller.getSelectionState().canFollowReference())
                .onAction(controller.getActions()::followReference);
        
        // The four navigation actions carry no predicate and go straight to the controller.
        shortcuts.builderForShortcut(ActionId.RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW)
            .onAction(controller::navigateToFirstRow);
    
        shortcuts.builderForShortcut(ActionId.RESULT_VIEWS_NAVIGATE_TO_LAST_ROW)
            .onAction(controller::navigateToLastRow);
        
        shortcuts.builderForShortcut(ActionId.RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN)
            .onAction(controller::navigateToFirstColumn);
    
        shortcuts.builderForShortcut(ActionId.RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN)
            .onAction(controller::navigateToLastColumn);

        return shortcuts;
    }

    /**
     * Registers document and field removal. The remove-field id is bound twice, both times to
     * removeField, once guarded by canRemoveField and once by canRemoveSelectedFields.
     */
    private static void registerRemoveActions(TableViewController controller, ShortcutTable shortcuts) {
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT)
                .enabledWhen(() -> controller.getSelectionState().canRemoveDocument())
                .onAction(controller.getActions()::removeDocument);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_REMOVE_FIELD)
                .enabledWhen(() -> controller.getSelectionState().canRemoveField())
                .onAction(controller.getActions()::removeField);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_REMOVE_FIELD)
                .enabledWhen(() -> controller.getSelectionState().canRemoveSelectedFields())
                .onAction(controller.getActions()::removeField);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS)
                .enabledWhen(() -> controller.getSelectionState().canRemoveMultipleDocuments())
                .onAction(controller.getActions()::removeMultipleDocuments);
    }

    /**
     * Binds the add-field id three times: adding a field, adding a child field, and adding a field
     * to the selected value. Each binding is guarded by its own selection predicate.
     */
    private static void registerAddFieldActions(TableViewController controller, ShortcutTable shortcuts) {
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_ADD_FIELD)
                .enabledWhen(() -> controller.getSelectionState().canAddField())
                .onAction(controller.getActions()::addField);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_ADD_FIELD)
                .enabledWhen(() -> controller.getSelectionState().canAddChildField())
                .onAction(controller.getActions()::addChildField);

        // This binding reuses canEditValue as its guard, so it is enabled exactly when the
        // single-value edit binding is.
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_DOCUMENT_ADD_FIELD)
                .enabledWhen(() -> controller.getSelectionState().canEditValue())
                .onAction(controller.getActions()::addFieldToValue);
    }

    /**
     * Step into cell and step into column share one guard, a nested cell or nested column being
     * selected. They differ only in the boolean passed to stepInto, true for the cell id and false
     * for the column id. Step out has its own guard.
     */
    private static void registerStepActions(TableViewController controller, ShortcutTable shortcuts) {
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_VIEW_STEP_INTO_CELL)
                .enabledWhen(() -> controller.getSelectionState().isNestedCellSelected()
                    || controller.getSelectionState().isNestedColumnSelected())
                .onAction(() -> controller.stepInto(true));

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_VIEW_STEP_INTO_COLUMN)
                .enabledWhen(() -> controller.getSelectionState().isNestedCellSelected()
                    || controller.getSelectionState().isNestedColumnSelected())
                .onAction(() -> controller.stepInto(false));

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_VIEW_STEP_OUT)
                .enabledWhen(() -> controller.getSelectionState().canStepOut())
                .onAction(controller::stepOut);
    }

    /**
     * Path, field and text copies accept a value or a field selection. A raw value copy needs a
     * value, the object id date copy needs an object id, and document copy accepts one or several
     * selected documents.
     */
    private static void registerCopyActions(TableViewController controller, ShortcutTable shortcuts) {
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_EDIT_COPY_PATH)
                .enabledWhen(() -> controller.getSelectionState().isValueSelected()
                    || controller.getSelectionState().isFieldSelected())
                .onAction(() -> controller.getActions().copy(CopyKind.FIELD_PATH));

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_EDIT_COPY_FIELD)
                .enabledWhen(() -> controller.getSelectionState().isValueSelected()
                    || controller.getSelectionState().isFieldSelected())
                .onAction(() -> controller.getActions().copy(CopyKind.FIELD));

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT)
                .enabledWhen(() -> controller.getSelectionState().isValueSelected()
                    || controller.getSelectionState().isFieldSelected())
                .onAction(() -> controller.getActions().copy(CopyKind.VALUE_AS_TEXT));

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_EDIT_COPY_VALUE)
                .enabledWhen(() -> controller.getSelectionState().isValueSelected())
                .onAction(() -> controller.getActions().copy(CopyKind.VALUE));

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_EDIT_COPY_OBJECT_ID_DATE)
                .enabledWhen(() -> controller.getSelectionState().isObjectIdSelected())
                .onAction(() -> controller.getActions().copy(CopyKind.OBJECT_ID_DATE));

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT)
                .enabledWhen(() -> controller.getSelectionState().isDocumentSelected()
                    || controller.getSelectionState().areDocumentsSelected())
                .onAction(controller.getActions()::copyDocument);
    }

    /**
     * Switching between tree, table and JSON views has no predicates; the handlers are method
     * references bound to the actions object.
     */
    private static void registerViewActions(TableViewController controller, ShortcutTable shortcuts) {
        shortcuts.builderForShortcut(ActionId.MAIN_MENU_VIEW_ENABLE_TREE_VIEW)
            .onAction(controller.getActions()::enableTreeView);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW)
            .onAction(controller.getActions()::enableTableView);

        shortcuts.builderForShortcut(ActionId.MAIN_MENU_VIEW_ENABLE_JSON_VIEW)
            .onAction(controller.getActions()::enableJsonView);
    }

}
