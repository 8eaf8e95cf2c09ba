/*
 * Holds which document-view commands are on, as a mutable enum set, and answers is/can/has queries
 * against it. Setters add or remove one command, and most getters read through getFeatures, which
 * hides the modifying commands whenever isEditable() is false. Export and copy permission come
 * from a delegate feature source, which is either passed in or built from flags or from the
 * connection's export guard. Each copy query, and the document-export query, is also vetoed when
 * the delegate reports copying as restricted. Many methods are aliases that forward to another
 * query or setter, so several UI names share one command.
 */
package app.utils.docsview;

import static app.utils.docsview.DocsViewCommand.*;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ExportGuard;

public class DocViewOptions implements FeatureSource {

    /**
     * Set by every constructor and never left null: a null source passed in is replaced by a built
     * one.
     */
    private FeatureSource delegate;

    /** The field of the focused table column, see {@link #getSelectedColumn()}. */
    private String selectedColumn;
    /**
     * Starts with import, the update/remove dialog, paste and add-document on. Every other command
     * stays off until a setter adds it. setFeature and clearEmbeddedOptions change this set in
     * place.
     */
    private EnumSet<DocsViewCommand> features = EnumSet.of(COLLECTION_IMPORT, UPDATE_REMOVE_DIALOG, PASTE_DOCUMENT, COLLECTION_ADD_DOC);

    /**
     * When the view is editable, this returns a copy, so callers cannot change the live set.
     * Otherwise it returns an unmodifiable Guava difference view that follows later changes to
     * features. For example, the default set {import, update/remove dialog, paste, add-doc} gives
     * an empty set in a read-only view, because all four are excluded.
     */
    public Set<DocsViewCommand> getFeatures() {
        if (isEditable()) {
            return EnumSet.copyOf(features);
        } else {
            // not editable: all modifying features are left out
            return Sets.difference(features, EnumSet.of(COLLECTION_EDIT_JSON, COLLECTION_ADD_DOC, COLLECTION_DELETE_DOC, COLLECTION_ADD_KEY, COLLECTION_ADD_COLUMN, COLLECTION_ADD_ELEMENT,
                                                        COLLECTION_REMOVE_FIELD, COLLECTION_REMOVE_ELEMENT, COLLECTION_REMOVE_MULTIPLE, COLLECTION_RENAME_KEY, COLLECTION_EDIT_VALUE, COLLECTION_ADD_NEW_VALUE,
                                                        COLLECTION_IMPORT, UPDATE_REMOVE_DIALOG, PASTE_DOCUMENT));
        }
    }

    /**
     * Reads features directly, not through getFeatures, so refresh is reported whatever
     * isEditable() returns. Refresh is not in the excluded list in any case.
     */
    public boolean isRefreshEnabled() {
        return features.contains(COLLECTION_REFRESH);
    }

    /**
     * Passes canCopy as false to the built source.
     */
    public DocViewOptions(boolean canExport) {
        this(canExport, false);
    }

    /**
     * Builds its own permission source from the two flags.
     */
    public DocViewOptions(boolean canExport, boolean canCopy) {
        delegate = createDelegate(canExport, canCopy);
    }
    
    /**
     * A null source here leads to a built source with export and copy both false, because no
     * connection is given.
     */
    public DocViewOptions(FeatureSource fs) {
        this(fs, null);
    }
    
    /**
     * A given source always wins. Without one, export and copy are each true only when a
     * connection is present and the export guard permits that action for it.
     */
    public DocViewOptions(FeatureSource fs, ConnectionInfo connectionInfo) {
        this.delegate = fs == null ? createDelegate(connectionInfo != null && ExportGuard.canExport(connectionInfo),
                                                    connectionInfo != null && ExportGuard.canCopy(connectionInfo)) : fs;
    }

    /**
     * The built source receives this object during construction. The features initializer has
     * already run by then, but selectedColumn is still null.
     */
    private FeatureSource createDelegate(boolean canExport, boolean canCopy) {
        return new FeatureSourceImpl(this, canExport, canCopy);
    }
        
    /**
     * Export comes from the flag, while copy still comes from the connection's guard. A null
     * connection makes copy false.
     */
    public DocViewOptions(boolean canExport, ConnectionInfo connectionInfo) {
        this.delegate = createDelegate(canExport, connectionInfo != null && ExportGuard.canCopy(connectionInfo));
    }

    @Override
    public boolean isExportAllowed() {
        return delegate.isExportAllowed();
    }

    @Override
    public boolean isCopyRestricted() {
        return delegate.isCopyRestricted();
    }

    public void setRefreshEnabled(boolean enabled) {
        setFeature(COLLECTION_REFRESH, enabled);
    }

    /**
     * The two embedded-field display choices. clearEmbeddedOptions is the only code that puts
     * either into features, and it keeps at most one of them there.
     */
    public static final EnumSet EMBEDDED_FIELD_OPTIONS = EnumSet.of(COLLECTION_SHOW_EMBEDDED_FIELDS, COLLECTION_HIDE_EMBEDDED_FIELDS);

    /**
     * Reads features directly, so a read-only view still reports its choice. Because at most one
     * option is present, the first one is the only one. The result is empty when neither is set.
     */
    public Optional findFirstEmbeddedOption() {
        return Sets.intersection(features, EMBEDDED_FIELD_OPTIONS).stream().findFirst();
    }

    /**
     * Both options are removed first, so null simply clears the choice. Any non-embedded command
     * throws IllegalArgumentException, but only after the existing option has been removed.
     */
    public void clearEmbeddedOptions(DocsViewCommand feature) {
        features.removeAll(EMBEDDED_FIELD_OPTIONS);
        if (feature == null) {
            return;
        }
        if (!EMBEDDED_FIELD_OPTIONS.contains(feature)) {
            throw new IllegalArgumentException();
        }
        features.add(feature);
    }

    /**
     * Like the other getters that go through getFeatures, this reads false in a read-only view
     * even after its setter switched the command on.
     */
    public boolean isAddDocEnabled() {
        return getFeatures().contains(COLLECTION_ADD_DOC);
    }

    public void setAddDocEnabled(boolean enabled) {
        setFeature(COLLECTION_ADD_DOC, enabled);
    }

    public boolean isRefreshDocEnabled() {
        return getFeatures().contains(COLLECTION_REFRESH_DOC);
    }

    public void setRefreshDocEnabled(boolean enabled) {
        setFeature(COLLECTION_REFRESH_DOC, enabled);
    }

    public boolean isEditJsonEnabled() {
        return getFeatures().contains(COLLECTION_EDIT_JSON);
    }

    public void setEditJsonEnabled(boolean enabled) {
        setFeature(COLLECTION_EDIT_JSON, enabled);
    }

    /**
     * View-JSON is not in the excluded list, unlike edit-JSON, so a read-only view can still show
     * a document's JSON but not edit it.
     */
    public boolean isViewJsonEnabled() {
        return getFeatures().contains(COLLECTION_VIEW_JSON);
    }

    public void setViewJsonEnabled(boolean enabled) {
        setFeature(COLLECTION_VIEW_JSON, enabled);
    }

    public boolean isDeleteDocEnabled() {
        return getFeatures().contains(COLLECTION_DELETE_DOC);
    }

    public void setDeleteDocEnabled(boolean enabled) {
        setFeature(COLLECTION_DELETE_DOC, enabled);
    }

    public boolean isAddKeyEnabled() {
        return getFeatures().contains(COLLECTION_ADD_KEY);
    }

    public void setAddKeyEnabled(boolean enabled) {
        setFeature(COLLECTION_ADD_KEY, enabled);

    }

    public boolean isAddColumnEnabled() {
        return getFeatures().contains(COLLECTION_ADD_COLUMN);
    }

    public void setAddColumnEnabled(boolean enabled) {
        setFeature(COLLECTION_ADD_COLUMN, enabled);
    }

    public boolean isAddElementEnabled() {
        return getFeatures().contains(COLLECTION_ADD_ELEMENT);
    }

    public void setAddElementEnabled(boolean enabled) {
        setFeature(COLLECTION_ADD_ELEMENT, enabled);
    }

    public boolean isRemoveFieldEnabled() {
        return getFeatures().contains(COLLECTION_REMOVE_FIELD);
    }

    public void setRemoveFieldEnabled(boolean enabled) {
        setFeature(COLLECTION_REMOVE_FIELD, enabled);
    }

    public boolean isRemoveElementEnabled() {
        return getFeatures().contains(COLLECTION_REMOVE_ELEMENT);
    }

    public void setRemoveElementEnabled(boolean enabled) {
        setFeature(COLLECTION_REMOVE_ELEMENT, enabled);
    }

    public boolean isRemoveMultipleEnabled() {
        return getFeatures().contains(COLLECTION_REMOVE_MULTIPLE);
    }

    public void setRemoveMultipleEnabled(boolean enabled) {
        setFeature(COLLECTION_REMOVE_MULTIPLE, enabled);
    }

    /**
     * None of the sync commands is in the read-only exclusion list, so they stay available
     * whatever isEditable() returns.
     */
    public boolean isSyncAdditionalToTargetEnabled() {
        return getFeatures().contains(SYNC_ADDITIONAL_ELEMENTS_TO_TARGET);
    }

    public void setSyncAdditionalToTargetEnabled(boolean enabled) {
        setFeature(SYNC_ADDITIONAL_ELEMENTS_TO_TARGET, enabled);
    }

    public boolean isRenameKeyEnabled() {
        return getFeatures().contains(COLLECTION_RENAME_KEY);
    }

    public void setRenameKeyEnabled(boolean enabled) {
        setFeature(COLLECTION_RENAME_KEY, enabled);
    }

    public boolean isEditValueEnabled() {
        return getFeatures().contains(COLLECTION_EDIT_VALUE);
    }

    public void setEditValueEnabled(boolean enabled) {
        setFeature(COLLECTION_EDIT_VALUE, enabled);
    }

    public boolean isAddNewValueEnabled() {
        return getFeatures().contains(COLLECTION_ADD_NEW_VALUE);
    }

    public void setAddNewValueEnabled(boolean enabled) {
        setFeature(COLLECTION_ADD_NEW_VALUE, enabled);
    }

    /**
     * Step into, step out, expand, collapse, find and follow-id are not excluded either, so
     * navigation works in a read-only view.
     */
    public boolean isStepIntoEnabled() {
        return getFeatures().contains(COLLECTION_STEP_INTO);
    }

    public void setStepIntoEnabled(boolean enabled) {
        setFeature(COLLECTION_STEP_INTO, enabled);
    }

    public boolean isStepIntoIndividuallyEnabled() {
        return getFeatures().contains(COLLECTION_STEP_INTO_INDIVIDUALLY);
    }

    public void setStepIntoIndividuallyEnabled(boolean enabled) {
        setFeature(COLLECTION_STEP_INTO_INDIVIDUALLY, enabled);
    }

    public boolean isStepOutEnabled() {
        return getFeatures().contains(COLLECTION_STEP_OUT);
    }

    public void setStepOutEnabled(boolean enabled) {
        setFeature(COLLECTION_STEP_OUT, enabled);
    }

    /**
     * True only if the command is on and the delegate does not restrict copying. For example,
     * after setCopyDocEnabled(true), a restricted delegate still makes this false. The other copy
     * queries follow the same rule.
     */
    public boolean isCopyDocEnabled() {
        return getFeatures().contains(COLLECTION_COPY_DOC) && !delegate.isCopyRestricted();
    }

    public void setCopyDocEnabled(boolean enabled) {
        setFeature(COLLECTION_COPY_DOC, enabled);
    }

    public boolean isCopyDocCsvEnabled() {
        return getFeatures().contains(COLLECTION_COPY_DOC_CSV) && !delegate.isCopyRestricted();
    }

    public void setCopyDocCsvEnabled(boolean enabled) {
        setFeature(COLLECTION_COPY_DOC_CSV, enabled);
    }

    public boolean isCopyMultipleDocsEnabled() {
        return getFeatures().contains(COLLECTION_COPY_MULTIPLE_DOCS) && !delegate.isCopyRestricted();
    }

    public void setCopyMultipleDocsEnabled(boolean enabled) {
        setFeature(COLLECTION_COPY_MULTIPLE_DOCS, enabled);
    }

    public boolean isCopyMultipleDocsCsvEnabled() {
        return getFeatures().contains(COLLECTION_COPY_MULTIPLE_DOCS_CSV) && !delegate.isCopyRestricted();
    }

    public void setCopyMultipleDocsCsvEnabled(boolean enabled) {
        setFeature(COLLECTION_COPY_MULTIPLE_DOCS_CSV, enabled);
    }

    public boolean isCopyValueEnabled() {
        return getFeatures().contains(COLLECTION_COPY_VALUE) && !delegate.isCopyRestricted();
    }

    public void setCopyValueEnabled(boolean enabled) {
        setFeature(COLLECTION_COPY_VALUE, enabled);
    }

    public boolean isCopyIdAsDateEnabled() {
        return getFeatures().contains(COLLECTION_COPY_ID_AS_DATE) && !delegate.isCopyRestricted();
    }

    public void setCopyIdAsDateEnabled(boolean enabled) {
        setFeature(COLLECTION_COPY_ID_AS_DATE, enabled);
    }

    public boolean isCopyMultipleValuesEnabled() {
        return getFeatures().contains(COLLECTION_COPY_MULTIPLE_VALUES) && !delegate.isCopyRestricted();
    }

    public void setCopyMultipleValuesEnabled(boolean enabled) {
        setFeature(COLLECTION_COPY_MULTIPLE_VALUES, enabled);
    }

    public boolean isFindEnabled() {
        return getFeatures().contains(COLLECTION_FIND);
    }

    public void setFindEnabled(boolean enabled) {
        setFeature(COLLECTION_FIND, enabled);
    }

    /**
     * Document export is gated by the copy restriction here, not by isExportAllowed.
     */
    public boolean isExportDocsEnabled() {
        return getFeatures().contains(COLLECTION_EXPORT_DOCS) && !delegate.isCopyRestricted();
    }

    public void setExportDocsEnabled(boolean enabled) {
        setFeature(COLLECTION_EXPORT_DOCS, enabled);
    }

    public boolean isImportEnabled() {
        return getFeatures().contains(COLLECTION_IMPORT);
    }

    public void setImportEnabled(boolean enabled) {
        setFeature(COLLECTION_IMPORT, enabled);
    }

    public boolean isFollowIdEnabled() {
        return getFeatures().contains(COLLECTION_FOLLOW_ID);
    }

    public void setFollowIdEnabled(boolean enabled) {
        setFeature(COLLECTION_FOLLOW_ID, enabled);
    }

    public boolean isBinaryFieldEnabled() {
        return getFeatures().contains(COLLECTION_BINARY_FIELD);
    }

    public void setBinaryFieldEnabled(boolean enabled) {
        setFeature(COLLECTION_BINARY_FIELD, enabled);
    }

    public boolean isExpandEnabled() {
        return getFeatures().contains(EXPAND);
    }

    public void setExpandEnabled(boolean enabled) {
        setFeature(EXPAND, enabled);
    }

    public boolean isExpandRecursiveEnabled() {
        return getFeatures().contains(EXPAND_RECURSIVE);
    }

    public void setExpandRecursiveEnabled(boolean enabled) {
        setFeature(EXPAND_RECURSIVE, enabled);
    }

    public boolean isCollapseEnabled() {
        return getFeatures().contains(COLLAPSE);
    }

    public void setCollapseEnabled(boolean enabled) {
        setFeature(COLLAPSE, enabled);
    }

    public boolean isSyncDocToTargetEnabled() {
        return getFeatures().contains(SYNC_DOCUMENT_TO_TARGET);
    }

    public void setSyncDocToTargetEnabled(boolean enabled) {
        setFeature(SYNC_DOCUMENT_TO_TARGET, enabled);
    }

    public boolean isSyncDocFromTargetEnabled() {
        return getFeatures().contains(SYNC_DOCUMENT_FROM_TARGET);
    }

    public void setSyncDocFromTargetEnabled(boolean enabled) {
        setFeature(SYNC_DOCUMENT_FROM_TARGET, enabled);
    }

    public boolean isSyncDocToSourceEnabled() {
        return getFeatures().contains(SYNC_DOCUMENT_TO_SOURCE);
    }

    public void setSyncDocToSourceEnabled(boolean enabled) {
        setFeature(SYNC_DOCUMENT_TO_SOURCE, enabled);
    }

    public boolean isSyncDocFromSourceEnabled() {
        return getFeatures().contains(SYNC_DOCUMENT_FROM_SOURCE);
    }

    public void setSyncDocFromSourceEnabled(boolean enabled) {
        setFeature(SYNC_DOCUMENT_FROM_SOURCE, enabled);
    }

    public boolean isSyncFieldToTargetEnabled() {
        return getFeatures().contains(SYNC_FIELD_TO_TARGET);
    }

    public void setSyncFieldToTargetEnabled(boolean enabled) {
        setFeature(SYNC_FIELD_TO_TARGET, enabled);
    }

    public boolean isSyncFieldFromTargetEnabled() {
        return getFeatures().contains(SYNC_FIELD_FROM_TARGET);
    }

    public void setSyncFieldFromTargetEnabled(boolean enabled) {
        setFeature(SYNC_FIELD_FROM_TARGET, enabled);
    }

    public boolean isSyncFieldToSourceEnabled() {
        return getFeatures().contains(SYNC_FIELD_TO_SOURCE);
    }

    public void setSyncFieldToSourceEnabled(boolean enabled) {
        setFeature(SYNC_FIELD_TO_SOURCE, enabled);
    }

    public boolean isSyncFieldFromSourceEnabled() {
        return getFeatures().contains(SYNC_FIELD_FROM_SOURCE);
    }

    public void setSyncFieldFromSourceEnabled(boolean enabled) {
        setFeature(SYNC_FIELD_FROM_SOURCE, enabled);
    }

    public boolean isSyncAdditionalFromTargetEnabled() {
        return getFeatures().contains(SYNC_ADDITIONAL_ELEMENTS_FROM_TARGET);
    }

    public void setSyncAdditionalFromTargetEnabled(boolean enabled) {
        setFeature(SYNC_ADDITIONAL_ELEMENTS_FROM_TARGET, enabled);
    }

    public boolean isSyncAdditionalToSourceEnabled() {
        return getFeatures().contains(SYNC_ADDITIONAL_ELEMENTS_TO_SOURCE);
    }

    public void setSyncAdditionalToSourceEnabled(boolean enabled) {
        setFeature(SYNC_ADDITIONAL_ELEMENTS_TO_SOURCE, enabled);
    }

    public boolean isSyncAdditionalFromSourceEnabled() {
        return getFeatures().contains(SYNC_ADDITIONAL_ELEMENTS_FROM_SOURCE);
    }

    public void setSyncAdditionalFromSourceEnabled(boolean enabled) {
        setFeature(SYNC_ADDITIONAL_ELEMENTS_FROM_SOURCE, enabled);
    }

    public boolean isSyncSelectedToTargetEnabled() {
        return getFeatures().contains(SYNC_SELECTED_TO_TARGET);
    }

    public void setSyncSelectedToTargetEnabled(boolean enabled) {
        setFeature(SYNC_SELECTED_TO_TARGET, enabled);
    }

    public boolean isSyncSelectedToSourceEnabled() {
        return getFeatures().contains(SYNC_SELECTED_TO_SOURCE);
    }

    public void setSyncSelectedToSourceEnabled(boolean enabled) {
        setFeature(SYNC_SELECTED_TO_SOURCE, enabled);
    }

    /**
     * The update/remove dialog starts on but is removed from a read-only view.
     */
    public boolean isUpdateRemoveDialogEnabled() {
        return getFeatures().contains(UPDATE_REMOVE_DIALOG);
    }

    public void setUpdateRemoveDialogEnabled(boolean enabled) {
        setFeature(UPDATE_REMOVE_DIALOG, enabled);
    }

    /**
     * Paste starts on and is removed from a read-only view in the same way.
     */
    public boolean isPasteDocumentEnabled() {
        return getFeatures().contains(PASTE_DOCUMENT);
    }

    public void setPasteDocumentEnabled(boolean enabled) {
        setFeature(PASTE_DOCUMENT, enabled);
    }

    /** Whether a field can be added to the selection (same as {@link #isAddKeyEnabled()}). */
    public boolean canAddField() {
        return isAddKeyEnabled();
    }

    /**
     * The can... queries are plain aliases of the matching is...Enabled query. They inherit its
     * editability and copy-restriction rules.
     */
    public boolean canAddElement() {
        return isAddElementEnabled();
    }

    public boolean canAddColumn() {
        return isAddColumnEnabled();
    }

    public boolean canAddValue() {
        return isAddNewValueEnabled();
    }

    public boolean canDeleteDocument() {
        return isDeleteDocEnabled();
    }

    public boolean canDeleteSelectedItems() {
        return isRemoveMultipleEnabled();
    }

    public boolean canEditDocument() {
        return isEditJsonEnabled();
    }

    public boolean canViewDocument() {
        return isViewJsonEnabled();
    }

    public boolean canEditValue() {
        return isEditValueEnabled();
    }

    public boolean canRemoveField() {
        return isRemoveFieldEnabled();
    }

    public boolean canRemoveElement() {
        return isRemoveElementEnabled();
    }

    public boolean canRenameField() {
        return isRenameKeyEnabled();
    }

    public boolean canRefreshDocument() {
        return isRefreshDocEnabled();
    }

    public boolean canStepIntoColumn() {
        return isStepIntoEnabled();
    }

    public boolean canStepIntoCell() {
        return isStepIntoIndividuallyEnabled();
    }

    public boolean canStepOut() {
        return isStepOutEnabled();
    }

    /** Whether exactly one document is selected (its copy command is on). */
    public boolean isSingleDocumentSelected() {
        // Because this aliases the copy query, it also reads false when copying is restricted,
        // whatever is selected.
        return isCopyDocEnabled();
    }

    /** Whether several documents are selected. */
    public boolean isMultipleDocumentsSelected() {
        return isCopyMultipleDocsEnabled();
    }

    /** Whether exactly one value is selected. */
    public boolean isSingleValueSelected() {
        return isCopyValueEnabled();
    }

    /** Whether several values are selected. */
    public boolean isMultipleValuesSelected() {
        return isCopyMultipleValuesEnabled();
    }

    /** Whether the selected value is an ObjectId (its date can be copied). */
    public boolean isObjectIdSelected() {
        // Also false when copying is restricted, through isCopyIdAsDateEnabled.
        return isCopyIdAsDateEnabled();
    }

    /** Whether the value menu's copy commands apply (one value is selected). */
    public boolean hasValueActions() {
        // Chains through isSingleValueSelected to isCopyValueEnabled, so the copy restriction
        // applies here too.
        return isSingleValueSelected();
    }

    /** Whether the selected value is an ObjectId whose date can be copied. */
    public boolean hasObjectIdDate() {
        return isObjectIdSelected();
    }

    /** Whether several values are selected (they can be copied together). */
    public boolean hasSelectedItems() {
        return isMultipleValuesSelected();
    }

    /** Same as {@link #isPasteDocumentEnabled()}. */
    public boolean isPasteAllowed() {
        return isPasteDocumentEnabled();
    }

    /** Same as {@link #setAddDocEnabled(boolean)}. */
    public void setAddDocumentEnabled(boolean enabled) {
        setAddDocEnabled(enabled);
    }

    /** Cloning a document inserts a new one, so this is the add-document command. */
    public void setCloneDocumentEnabled(boolean enabled) {
        // setAddDocEnabled, setAddDocumentEnabled and setCloneDocumentEnabled all write the one
        // add-document command, so the last call among them decides all three.
        setAddDocEnabled(enabled);
    }

    /** Same as {@link #setEditJsonEnabled(boolean)}. */
    public void setEditDocumentEnabled(boolean enabled) {
        setEditJsonEnabled(enabled);
    }

    /** Changing a value's type is editing the value. */
    public void setEditTypeEnabled(boolean enabled) {
        setEditValueEnabled(enabled);
    }

    /** Same as {@link #setAddKeyEnabled(boolean)}. */
    public void setAddFieldEnabled(boolean enabled) {
        setAddKeyEnabled(enabled);
    }

    /** Same as {@link #setRenameKeyEnabled(boolean)}. */
    public void setRenameFieldEnabled(boolean enabled) {
        setRenameKeyEnabled(enabled);
    }

    /** Same as {@link #setDeleteDocEnabled(boolean)}. */
    public void setRemoveDocumentEnabled(boolean enabled) {
        setDeleteDocEnabled(enabled);
    }

    /** Removing all (or the matching) documents goes through the update/remove dialog. */
    public void setRemoveAllEnabled(boolean enabled) {
        setUpdateRemoveDialogEnabled(enabled);
    }

    /** Same as {@link #setPasteDocumentEnabled(boolean)}. */
    public void setPasteEnabled(boolean enabled) {
        setPasteDocumentEnabled(enabled);
    }

    /** Setting a value to null is editing the value. */
    public void setSetNullEnabled(boolean enabled) {
        setEditValueEnabled(enabled);
    }

    /** Pushing a value onto an array is adding an element. */
    public void setPushEnabled(boolean enabled) {
        // Shares the add-element command, so canAddElement and canAddChildField follow this setter
        // too.
        setAddElementEnabled(enabled);
    }

    /** Editing a value in place in the view is editing the value. */
    public void setInlineEditEnabled(boolean enabled) {
        // setEditValueEnabled, setEditTypeEnabled, setSetNullEnabled and this method all write one
        // command, so disabling any one of them switches off the other three.
        setEditValueEnabled(enabled);
    }

    /** Same as {@link #isAddDocEnabled()}. */
    public boolean canInsertDocument() {
        return isAddDocEnabled();
    }

    /** Same as {@link #isPasteDocumentEnabled()}. */
    public boolean canPasteDocuments() {
        return isPasteDocumentEnabled();
    }

    /** Same as {@link #isUpdateRemoveDialogEnabled()}. */
    public boolean canOpenCollectionDialog() {
        return isUpdateRemoveDialogEnabled();
    }

    /** Same as {@link #isFollowIdEnabled()}. */
    public boolean canFollowReference() {
        return isFollowIdEnabled();
    }

    /** Same as {@link #canDeleteDocument()}. */
    public boolean canRemoveDocument() {
        // Chains to the delete-document command, while canRemoveMultipleDocuments below reaches
        // the remove-multiple command.
        return canDeleteDocument();
    }

    /** Same as {@link #canDeleteSelectedItems()}. */
    public boolean canRemoveMultipleDocuments() {
        return canDeleteSelectedItems();
    }

    /** Same as {@link #canRemoveElement()}. */
    public boolean canRemoveSelectedFields() {
        // Reaches the remove-element command, not the remove-field command.
        return canRemoveElement();
    }

    /** Same as {@link #canAddElement()}. */
    public boolean canAddChildField() {
        return canAddElement();
    }

    /** Whether several values are selected in a view that may change its documents. */
    public boolean canEditSelectedValues() {
        // Add-document is read through getFeatures, so this is false whenever the view is
        // read-only. A copy restriction also makes it false through the values query.
        return isMultipleValuesSelected() && isAddDocEnabled();
    }

    /** Same as {@link #canStepIntoCell()}. */
    public boolean isNestedCellSelected() {
        // Chains through canStepIntoCell to the step-into-individually command, while
        // isNestedColumnSelected reaches the plain step-into command.
        return canStepIntoCell();
    }

    /** Same as {@link #canStepIntoColumn()}. */
    public boolean isNestedColumnSelected() {
        return canStepIntoColumn();
    }

    /** Same as {@link #isSingleValueSelected()}. */
    public boolean isValueSelected() {
        return isSingleValueSelected();
    }

    /** Same as {@link #isMultipleValuesSelected()}. */
    public boolean isFieldSelected() {
        // Reads the multiple-values copy command, so a copy restriction turns this off as well.
        return isMultipleValuesSelected();
    }

    /** Same as {@link #isSingleDocumentSelected()}. */
    public boolean isDocumentSelected() {
        return isSingleDocumentSelected();
    }

    /** Same as {@link #isMultipleDocumentsSelected()}. */
    public boolean areDocumentsSelected() {
        return isMultipleDocumentsSelected();
    }

    /** The field of the table column that has the focus, if any. */
    public Optional<String> getSelectedColumn() {
        return Optional.ofNullable(selectedColumn);
    }

    /**
     * Null clears the focus, and getSelectedColumn then returns empty.
     */
    public void setSelectedColumn(String selectedColumn) {
        this.selectedColumn = selectedColumn;
    }

    /**
     * EnumSet add and remove change nothing when the command is already in the wanted state.
     * Writes bypass getFeatures, so a modifying command can be switched on while the view is
     * read-only and shows up when isEditable() is true.
     */
    private void setFeature(DocsViewCommand feature, boolean enabled) {
        if (enabled) {
            features.add(feature);
        } else {
            features.remove(feature);
        }
    }
}
