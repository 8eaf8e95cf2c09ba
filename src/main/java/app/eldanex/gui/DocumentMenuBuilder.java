/*
 * Builds the Document submenu and keeps its items in step with the selected documents view.
 * buildDocumentMenu adds the field items, a separator and the document items, then registers a
 * DocsMenuListener holding both item groups. Each action resolves the view through
 * getSelectedDocumentView at click time, does nothing when there is none, and asks the view's
 * DocViewOptions which of several related operations to run. updateMenuState takes both groups,
 * the options and a validity flag, and picks labels, shortcuts and enabled states in the same
 * option order the actions use.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.utils.Feature;
import app.utils.docsview.AbstractDocumentsView;
import app.utils.docsview.DocViewOptions;
import t3.utils.gui.ActionMenuItem;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ConnectionPicker;

/**
 * Builds the document menu.
 *
 */
public class DocumentMenuBuilder {

    private final AppWindow appWindow;
    private final Menu menu;
    /**
     * Raw supplier of the current selection; its value is cast to ConnectionPicker when a
     * documents view is looked up.
     */
    private final Supplier selectionSupplier;

    DocumentMenuBuilder(final AppWindow appWindow, final Menu menu, final Supplier selectionSupplier) {
        this.appWindow = appWindow;
        this.menu = menu;
        this.selectionSupplier = selectionSupplier;
    }

    /**
     * Creates the document menu
     */
    void buildDocumentMenu() {
        // As in the other labels, the ampersand makes the following letter the item's mnemonic.
        final Menu documentsMenu = MenuItemFactory.addSubmenu(menu, "Docu&ment");

        // Field actions
        final FieldMenuItems fieldMenuItems = createFieldItems(documentsMenu);

        // Document actions
        MenuUtils.addTrailingSeparator(documentsMenu);
        final DocumentMenuItems documentMenuItems = createDocumentItems(documentsMenu);

        // Both item groups are handed to the listener; this builder keeps them only in these local
        // variables.
        documentsMenu.addMenuListener(new DocsMenuListener(this, documentsMenu, documentMenuItems, fieldMenuItems));
    }

    @NotNull
    private DocumentMenuItems createDocumentItems(final Menu documentsMenu) {
        final ActionMenuItem viewDocItem = MenuItemFactory.addItem(documentsMenu,
                                                             "Vie&w Document (JSON)...",
                                                             this::viewDocumentJson, SWT.PUSH);

        final ActionMenuItem editDocItem = MenuItemFactory.addItem(documentsMenu,
                                                             "Edit Document (&JSON)...",
                                                             this::editDocumentJson, SWT.PUSH);

        MenuUtils.addTrailingSeparator(documentsMenu);
        // One item serves two operations: it deletes the current document when allowed, otherwise
        // the selected items, and does nothing if neither is allowed; updateMenuState chooses its
        // label in the same order.
        final ActionMenuItem deleteDocItem = MenuItemFactory.addItem(documentsMenu,
                                                               "&Delete Document", () -> {
                                                                   AbstractDocumentsView dv = getSelectedDocumentView();
                                                                   if (dv != null) {
                                                                       DocViewOptions dot = dv.getViewOptions();
                                                                       if (dot.canDeleteDocument()) {
                                                                           dv.deleteDocument();
                                                                       } else if (dot.canDeleteSelectedItems()) {
                                                                           dv.deleteSelectedItems();
                                                                       }
                                                                   }
                                                               }, SWT.PUSH);

        return new DocumentMenuItems(viewDocItem, editDocItem, deleteDocItem);
    }

    private void editDocumentJson() {
        final AbstractDocumentsView documentsView = getSelectedDocumentView();
        if (documentsView != null) {
            documentsView.editDocument();
        }
    }

    private void viewDocumentJson() {
        final AbstractDocumentsView documentsView = getSelectedDocumentView();
        if (documentsView != null) {
            documentsView.viewDocument();
        }
    }

    @NotNull
    private FieldMenuItems createFieldItems(final Menu documentsMenu) {
        // editValue gets the view resolved at click time and falls back to adding a value when
        // editing is not allowed.
        final ActionMenuItem editFieldItem = MenuItemFactory.addFeatureItem(documentsMenu,
                                                               "&Edit Value / Type...",
                                                                Feature.EDIT_VALUE_TYPE,
                                                               () -> editValue(getSelectedDocumentView()));

        final ActionMenuItem removeFieldItem = MenuItemFactory.addFeatureItem(documentsMenu,
                                                                    "Re&move Field",
                                                                 Feature.REMOVE_FIELD,
                                                                 this::removeField);
        final ActionMenuItem renameFieldItem = MenuItemFactory.addFeatureItem(documentsMenu,
                                                                 "Re&name Field...",
                                                                 Feature.RENAME_FIELD,
                                                                 this::renameField);

        final ActionMenuItem addFieldItem = MenuItemFactory.addFeatureItem(documentsMenu,
                                                              "&Add Field/Value...",
                                                               Feature.ADD_FIELD,
                                                              this::addField);

        return new FieldMenuItems(editFieldItem, removeFieldItem, renameFieldItem, addFieldItem);
    }

    @Nullable
    final AbstractDocumentsView getSelectedDocumentView() {

        // The supplier is called twice; a null result gives null, and any non-null result must be
        // a ConnectionPicker or the cast throws ClassCastException.
        if (null != selectionSupplier.get()) {
            return appWindow.getDocumentsView((ConnectionPicker) selectionSupplier.get());
        }
        return null;
    }

    private void renameField() {
        AbstractDocumentsView dv = getSelectedDocumentView();
        if (dv != null) {
            dv.renameField();
        }
    }

    private void removeField() {
        AbstractDocumentsView dv = getSelectedDocumentView();
        if (dv != null) {
            DocViewOptions dot = dv.getViewOptions();
            // The same removeField call serves both fields and array elements, matching the label
            // switch in updateRemoveFieldState.
            if (dot.canRemoveField()
                    || dot.canRemoveElement()) {
                dv.removeField();
            }
        }
    }

    /**
     * Order: edit an existing value, else add a new one, else nothing; updateEditValueState labels
     * the item the same way.
     */
    private void editValue(final AbstractDocumentsView dv) {
        if (dv != null) {
            DocViewOptions dot = dv.getViewOptions();
            if (dot.canEditValue()) {
                dv.editValue();
            } else if (dot.canAddValue()) {
                dv.addValue();
            }
        }
    }

    /**
     * Tries field, then array element, then column, the same order updateAddFieldState uses for
     * the label.
     */
    private void addField() {
        AbstractDocumentsView dv = getSelectedDocumentView();
        if (dv != null) {
            DocViewOptions dot = dv.getViewOptions();
            if (dot.canAddField()) {
                dv.addField();
            } else if (dot.canAddElement()) {
                dv.addElement();
            } else if (dot.canAddColumn()) {
                dv.addColumn();
            }
        }
    }

    /**
     * vld gates the items that change data, while the view item depends only on canViewDocument.
     * In the final branch the delete item is disabled but its text is not set, so it keeps the
     * text from the previous call.
     */
    final void updateMenuState(final DocumentMenuItems documentMenuItems,
                               final FieldMenuItems fieldMenuItems,
                               final DocViewOptions dot,
                               final boolean vld) {

        if (dot.canDeleteDocument()) {
            documentMenuItems.deleteDocumentItem().setText("De&lete Document");
            ShortcutUtils.applyShortcut(documentMenuItems.deleteDocumentItem(),
                            ActionId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
            documentMenuItems.deleteDocumentItem().setEnabled(vld);
            // The remove-field shortcut is applied here and in the final branch, while the
            // selected-items branch applies only the multiple-documents shortcut to the delete
            // item.
            ShortcutUtils.applyShortcut(fieldMenuItems.removeFieldItem(),
                            ActionId.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
        } else if (dot.canDeleteSelectedItems()) {
            documentMenuItems.deleteDocumentItem().setText("Delete Se&lected Items");
            ShortcutUtils.applyShortcut(documentMenuItems.deleteDocumentItem(),
                            ActionId.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS);
            documentMenuItems.deleteDocumentItem().setEnabled(vld);
        } else {
            ShortcutUtils.applyShortcut(documentMenuItems.deleteDocumentItem(),
                            ActionId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
            documentMenuItems.deleteDocumentItem().setEnabled(false);
            ShortcutUtils.applyShortcut(fieldMenuItems.removeFieldItem(),
                            ActionId.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
        }
        documentMenuItems.editDocumentItem().setEnabled(dot.canEditDocument() && vld);
        ShortcutUtils.applyShortcut(documentMenuItems.editDocumentItem(),
                        ActionId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);

        documentMenuItems.viewDocumentItem().setEnabled(dot.canViewDocument());
        ShortcutUtils.applyShortcut(documentMenuItems.viewDocumentItem(),
                        ActionId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);

        // Add Field is enabled from vld first; updateAddFieldState then disables it when no add
        // operation applies, so this call must come before it.
        SwtUtils.setItemEnabled(fieldMenuItems.addFieldItem(), vld);
        updateAddFieldState(fieldMenuItems, dot);
        updateRemoveFieldState(fieldMenuItems, dot, vld);

        SwtUtils.setItemEnabled(fieldMenuItems.renameFieldItem(),
                                         dot.canRenameField() && vld);
        ShortcutUtils.applyShortcut(fieldMenuItems.renameFieldItem(),
                        ActionId.MAIN_MENU_DOCUMENT_RENAME_FIELD);

        updateEditValueState(fieldMenuItems, dot, vld);
    }

    /**
     * The shortcut is applied in every case; the label changes only when editing or adding is
     * possible, so a disabled item keeps its previous text.
     */
    private void updateEditValueState(final FieldMenuItems fieldMenuItems,
                                      final DocViewOptions dot,
                                      final boolean vld) {
        ShortcutUtils.applyShortcut(fieldMenuItems.editValueItem(),
                        ActionId.MAIN_MENU_DOCUMENT_EDIT_VALUE);
        if (dot.canEditValue()) {
            SwtUtils.setItemEnabled(fieldMenuItems.editValueItem(), vld);
            SwtUtils.setItemText(fieldMenuItems.editValueItem(), "&Edit Value / Type...");
        } else if (dot.canAddValue()) {
            SwtUtils.setItemEnabled(fieldMenuItems.editValueItem(), vld);
            SwtUtils.setItemText(fieldMenuItems.editValueItem(), "Add N&ew Value...");
        } else {
            SwtUtils.setItemEnabled(fieldMenuItems.editValueItem(), false);
        }
    }

    /**
     * No shortcut is applied here; updateMenuState sets the remove-field shortcut itself.
     */
    private void updateRemoveFieldState(final FieldMenuItems fieldMenuItems,
                                        final DocViewOptions dot,
                                        final boolean vld) {
        if (dot.canRemoveField()) {
            SwtUtils.setItemEnabled(fieldMenuItems.removeFieldItem(), vld);
            SwtUtils.setItemText(fieldMenuItems.removeFieldItem(), "Re&move Field");
        } else if (dot.canRemoveElement()) {
            SwtUtils.setItemEnabled(fieldMenuItems.removeFieldItem(), vld);
            SwtUtils.setItemText(fieldMenuItems.removeFieldItem(), "Re&move Element");
        } else {
            SwtUtils.setItemEnabled(fieldMenuItems.removeFieldItem(), false);
        }
    }

    /**
     * Only disables, never enables: the caller has already set the enabled state from vld before
     * this runs.
     */
    private void updateAddFieldState(final FieldMenuItems fieldMenuItems,
                                     final DocViewOptions dot) {
        ShortcutUtils.applyShortcut(fieldMenuItems.addFieldItem(),
                        ActionId.MAIN_MENU_DOCUMENT_ADD_FIELD);
        if (dot.canAddField()) {
            SwtUtils.setItemText(fieldMenuItems.addFieldItem(), "&Add Field/Value...");
        } else if (dot.canAddElement()) {
            SwtUtils.setItemText(fieldMenuItems.addFieldItem(), "&Add Element...");
        } else if (dot.canAddColumn()) {
            SwtUtils.setItemText(fieldMenuItems.addFieldItem(), "&Add Field (Column)...");
        } else {
            SwtUtils.setItemEnabled(fieldMenuItems.addFieldItem(), false);
        }
    }
}
