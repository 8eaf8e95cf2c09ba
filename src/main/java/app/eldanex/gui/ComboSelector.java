package app.eldanex.gui;

import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.ToolBarFactory;

/**
 * A labelled dropdown combo that edits one field of the owner's collation document.
 * 
 * Each selector has:
 * - A label with the given text
 * - A dropdown combo listing the display labels of a map (display label → document value)
 * - Selection and focus listeners bound to the owner
 * - A refresh callback that syncs the combo with the document state
 * 
 * Callback flow:
 * 1. User selects item from combo → IndexGroup fires
 * 2. Reverse: the refresh callback selects the label whose value matches the
 *    document field (or the first item) and fires IndexGroup
 */
final class ComboSelector {
    private final Label label;
    final Combo combo;
    final String key;
    final CollationOptionsComposite owner;

    /**
     * Constructs a new combo selector for a collation parameter.
     * 
     * @param collationOptionsComposite owner for document updates and callbacks
     * @param composite parent layout composite
     * @param labelText display label
     * @param fieldName collation document field name
     * @param map display labels mapped to their document values
     * @param key key stored on this selector
     */
    ComboSelector(CollationOptionsComposite collationOptionsComposite, Composite composite, String labelText, String fieldName, Map<String, ?> map, String key) {
        this.owner = collationOptionsComposite;
        this.key = key;
        
        // Create label control
        label = new Label(composite, SWT.NONE);
        label.setText(labelText);
        
        // Create combo selector
        this.combo = (Combo) ToolBarFactory.COMBO.create(composite);
        this.combo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        
        // Populate combo with all display labels from the map
        map.forEach((str, value) -> {
            this.combo.add(str);
        });
        
        // Bind selection listener
        IndexGroup selectionListener = new IndexGroup(this, collationOptionsComposite, map, fieldName);
        // The same listener instance is kept so the refresh callback can fire it directly with a
        // null event.
        this.combo.addSelectionListener(selectionListener);
        
        // Bind focus listener
        this.combo.addFocusListener(new IndexEntryNode(this, collationOptionsComposite));
        
        // Define callback to refresh combo display when document changes externally
        Runnable refreshCallback = () -> {
            // Get current value from document
            Object obj = collationOptionsComposite.collationDocument.get(fieldName);
            
            // Select the display label matching this value, or the first item
            this.combo.select((Integer) map.entrySet().stream().filter(entry -> Objects.equals(entry.getValue(), obj)).map((v0) -> {
                return v0.getKey();
            }).findFirst().map(str2 -> {
                // indexOf compares labels, so if two map entries share one value, the first
                // matching entry's label wins.
                return Lists.newArrayList(this.combo.getItems()).indexOf(str2);
            }).orElse(0));
            
            // Fire selection listener for the new selection
            selectionListener.widgetSelected(null);
        };
        
        // Register refresh callback and initialize from document
        collationOptionsComposite.refreshCallbacks.add(refreshCallback);
        // Run once here so the combo shows the document's current value before any external change
        // arrives.
        refreshCallback.run();
    }

    /**
     * Enables or disables this combo UI control.
     * 
     * @param z true to enable, false to disable
     */
    void setEnabled(boolean z) {
        this.combo.setEnabled(z);
    }

    /**
     * Gets the currently selected index in this combo.
     * 
     * @return 0-based index of selected item, or -1 if nothing selected
     */
    int getSelectionIndex() {
        return this.combo.getSelectionIndex();
    }
}
