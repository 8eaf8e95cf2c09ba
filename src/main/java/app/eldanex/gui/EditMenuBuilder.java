/*
 * Builds the Edit menu: copy and paste actions that act on the selected documents view and,
 * outside macOS, a separator and a Preferences item. Each action resolves its target at click
 * time, through the supplier's current selection and AppWindow's view lookup, so nothing is kept
 * between clicks. CopyMenuListener calls updateCopyItem, updateFieldItems and updateDocumentItem
 * when the menu opens. Those methods only relabel items or switch them off, and rely on the
 * listener having enabled every item first.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

import t3.eldanex.gui.copy.ValueCopier;
import app.utils.Platform2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ExportGuard;
import app.utils.docsview.AbstractDocumentsView;
import app.utils.docsview.CopyKind;
import app.utils.docsview.DocViewOptions;
import t3.utils.gui.ActionMenuItem;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.swt.tabs.ConnectionPicker;

public class EditMenuBuilder {
    /**
     * CopyMenuListener reads the window through this field as owner.appWindow.
     */
    final AppWindow appWindow;
    private final Menu menu;
    /**
     * Supplies the current selection. getCurrentSelection casts its value to ConnectionPicker, so
     * it must supply one or null.
     */
    private final Supplier selectionSupplier;
    private final ShortcutTable shortcutTable;

    EditMenuBuilder(AppWindow owner, Menu menu, Supplier connPanel, ShortcutTable table) {
        appWindow = owner;
        this.menu = menu;
        this.selectionSupplier = connPanel;
        this.shortcutTable = table;
    }

    void install() {
        Menu editMenu = MenuItemFactory.addSubmenu(menu, "&Edit");

        CopyMenuItems items = createCopyItems(editMenu);

        // Stays null on macOS, where no Preferences item is added, and the listener then receives
        // null.
        ActionMenuItem pasteItem = null;
        if (!Platform2.isMac()) {
            MenuUtils.addTrailingSeparator(editMenu);
            pasteItem = createPreferencesItem(editMenu);
        }

        editMenu.addMenuListener(new CopyMenuListener(this, editMenu, pasteItem, items));
    }

    @NotNull
    private CopyMenuItems createCopyItems(Menu editMenu) {
        // Prefers the documents view. Without one it falls back to a ValueCopier view for the same
        // selection, and does nothing when neither exists.
        ActionMenuItem copyAsText = MenuItemFactory.addActionItem(editMenu, "&Copy Value As Text"
                , () -> {
                    ConnectionPicker selectedConnector = getCurrentSelection();
                    AbstractDocumentsView view = AppWindow.getInstance().findDocumentsView(selectedConnector);
                    if (view != null) {
                        view.copy(CopyKind.VALUE_AS_TEXT);
                    } else {
                        ValueCopier settable = (ValueCopier) AppWindow.getInstance().findView(getCurrentSelection(), ValueCopier.class);
                        if (settable != null) {
                            settable.copyValue();
                        }
                    }
                }
                , SWT.PUSH);

        ActionMenuItem copyValue = MenuItemFactory.addActionItem(editMenu, "Copy Val&ue"
                , () -> {
                    ConnectionPicker selectedObject = getCurrentSelection();
                    copyValueOf(selectedObject, CopyKind.VALUE);
                }
                , SWT.PUSH);

        ActionMenuItem copyField = MenuItemFactory.addActionItem(editMenu, "Copy &Field"
                , () -> copyValueOf(getCurrentSelection(), CopyKind.FIELD)
                , SWT.PUSH);

        ActionMenuItem copyPath = MenuItemFactory.addActionItem(editMenu, "Copy Field &Path"
                , () -> copyValueOf(getCurrentSelection(), CopyKind.FIELD_PATH)
                , SWT.PUSH);

        ActionMenuItem copyObjectIdDate = MenuItemFactory.addActionItem(editMenu, "Copy ObjectId Date"
                , () -> copyValueOf(getCurrentSelection(), CopyKind.OBJECT_ID_DATE)
                , SWT.PUSH);

        ActionMenuItem copyDocument = MenuItemFactory.addActionItem(editMenu, "Copy &Document"
                , () -> {
                    ConnectionPicker selectedConnector = getCurrentSelection();

                    AbstractDocumentsView view = AppWindow.getInstance().findDocumentsView(selectedConnector);
                    if (view != null) {
                        view.copyDocuments();
                    }
                }
                , SWT.PUSH);

        // Pastes through the view's own paste action. CopyMenuListener decides whether the item is
        // enabled, from the view's options and document id.
        ActionMenuItem pasteItem = MenuItemFactory.addActionItem(editMenu, "&Paste Document(s)"
                , () -> {
                    ConnectionPicker selectedConnector = getCurrentSelection();

                    AbstractDocumentsView view = AppWindow.getInstance().findDocumentsView(selectedConnector);
                    if (view != null) {
                        view.pasteDocumentsAction();
                    }
                }
                , SWT.PUSH);

        return new CopyMenuItems(copyAsText, copyValue, copyField, copyPath, copyObjectIdDate, copyDocument, pasteItem);
    }

    final ConnectionPicker getCurrentSelection() {
        return (ConnectionPicker) selectionSupplier.get();
    }

    protected ActionMenuItem createPreferencesItem(Menu menu) {
        ActionMenuItem preferencesItem = MenuItemFactory.addPushItem(menu, "&Preferences...");

        // The accelerator comes from the shortcut table given to the constructor.
        ShortcutUtils.bindAccelerator(preferencesItem, ActionId.MAIN_MENU_EDIT_PREFERENCES, shortcutTable);
        preferencesItem.addSelectionListener(new PreferencesListener(this));
        return preferencesItem;
    }

    /**
     * Does nothing when the selection has no documents view. The CopyKind decides what the view
     * copies.
     */
    private void copyValueOf(ConnectionPicker selectedObject, CopyKind clean) {
        AbstractDocumentsView view = AppWindow.getInstance().findDocumentsView(selectedObject);

        if (view != null) {
            view.copy(clean);
        }
    }

    protected void updateDocumentItem(CopyMenuItems items, DocViewOptions options) {
        // A single selection is checked before multiple. With neither, the item is disabled but
        // keeps whatever label it last had.
        if (options.isSingleDocumentSelected()) {
            items.documentItem().setText("Copy &Document");

        } else if (options.isMultipleDocumentsSelected()) {
            items.documentItem().setText("Copy Selected &Documents");

        } else {
            items.documentItem().setEnabled(false);
        }
    }

    protected void updateFieldItems(CopyMenuItems items, AbstractDocumentsView view, DocViewOptions options) {
        if (view != null) {
            // A text view disables the field, value and path items. Any other view keeps them
            // enabled only when a single value is selected.
            if (view.isTextView()) {
                items.fieldItem().setText("Copy &Field");
                items.fieldItem().setEnabled(false);
                items.valueItem().setEnabled(false);
                items.pathItem().setEnabled(false);

            } else {
                if (options.isSingleValueSelected()) {
                    items.fieldItem().setText("Copy &Field");
                } else {
                    items.fieldItem().setEnabled(false);
                    items.valueItem().setEnabled(false);
                    items.pathItem().setEnabled(false);
                }
            }

            // Applies to every view, text or not: the item is enabled only when an ObjectId is
            // selected.
            items.objectIdDateItem().setEnabled(options.isObjectIdSelected());

        } else {
            // With no documents view, all four field-level items are disabled.
            items.fieldItem().setEnabled(false);
            items.valueItem().setEnabled(false);
            items.pathItem().setEnabled(false);
            items.objectIdDateItem().setEnabled(false);
        }
    }

    protected void updateCopyItem(CopyMenuItems items, AbstractDocumentsView view, DocViewOptions options, ValueCopier settable) {
        // When ExportGuard.canCopy refuses the view's connection, copying as text is disabled; a
        // null view gives null connection info, which no guard refuses.
        if (isUnsupported(getConnection(view))) {
            items.asTextItem().setEnabled(false);
            return;
        }

        MenuItem menuItem = items.asTextItem();

        // The label comes from copyLabel, and null means nothing can be copied, so the item is
        // disabled. For example, no view plus a ValueCopier gives "&Copy".
        String label = copyLabel(view, options, settable);
        if (label != null) {
            menuItem.setText(label);
        } else {
            menuItem.setEnabled(false);
        }
    }

    private String copyLabel(AbstractDocumentsView view, DocViewOptions options, ValueCopier settable) {
        // A documents view takes precedence over the ValueCopier.
        if (view != null) {
            return copyLabelFor(view, options);
        }
        if (settable != null) {
            return "&Copy";
        }
        return null;
    }

    private String copyLabelFor(AbstractDocumentsView view, DocViewOptions options) {
        // A text view always gives "&Copy". Otherwise a single value is checked, then multiple
        // values, and neither gives null.
        if (view.isTextView()) {
            return "&Copy";
        }
        if (options.isSingleValueSelected()) {
            return "&Copy Value As Text";
        }
        if (options.isMultipleValuesSelected()) {
            return "&Copy Selected Items";
        }
        return null;
    }

    private ConnectionInfo getConnection(AbstractDocumentsView view) {
        // A non-null view is expected to have a connection to read the info from.
        return (view == null) ? null
                : view.getConnection().getConnectionInfo();
    }

    private boolean isUnsupported(ConnectionInfo info) {
        // Null info is never treated as unsupported, so only a known connection can be refused.
        return info != null && !ExportGuard.canCopy(info);
    }
}
