package app.utils.docsview.tableview;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multisets;

import java.util.Optional;

import app.utils.docsview.FieldPath;
import t3.utils.document.DocumentField;
import dbdoc.utils.document.FieldType;

/**
 * A table column over wrapped documents; field lookups default to empty, so name is "" and type is
 * absent.
 */
public interface DocsTableColumn {
    /** Return parent view model. */
    DocsTableModel getModel();

    /** Return field mapping of this column (if any). */
    default Optional<DocumentField> getField(DocumentWrapper d) {
        return Optional.empty();
    }

    /** Return model field name, if any. */
    default String getFieldName(DocumentWrapper doc) {
        return this.getField(doc).map(v -> v.getName()).orElse("");
    }

    /** Return model field type, if any. */
    default Optional<FieldType> getFieldKey(DocumentWrapper doc) {
        return this.getField(doc).map(v -> v.getType());
    }

    /** Return column name */
    String getName();

    /** Return most common editable type among all values. */
    default FieldType getMostCommonEditableType() {
        final HashMultiset<FieldType> typeFrequency = HashMultiset
                .create(FieldType.values().length);
        for (final DocumentWrapper d : getModel().getDocuments()) {
            this.getFieldKey(d)
                    .filter(FieldType::isInPlaceEditable)
                    .ifPresent(typeFrequency::add);
        }

        return Multisets.copyHighestCountFirst(typeFrequency)
                .stream()
                .findFirst()
                .orElse(getDefaultType());
    }

    /** Return default type for cell editors if no type can be found. */
    default FieldType getDefaultType() {
        return FieldType.STRING;
    }

    /** Get display path. */
    FieldPath getDisplayPath();

    /** Get fully-qualified field path. */
    FieldPath getFieldPath();

    /** Determine whether column is editable or not. */
    boolean isEditable();

    /**
     * Get its associated sort column.
     *
     * @return Sort column.
     */
    SortColumn getSortColumn();

    /**
     * Return value found at specified row.
     *
     * @param row Row document.
     * @return Value found.
     */
    Optional findValue(final DocumentWrapper row);

    /** Returns true if this column represents Document ID. */
    default boolean isDocumentIdColumn() {
        // Requires both the id sort flag and the exact name "{Document id}".
        return this.getSortColumn().isIdColumn()
                && this.getName().equals("{Document id}");
    }

    /** Returns true if this column represents synthetic Document ID. */
    default boolean isSyntheticIdColumn() {
        // True for the "_id" column only when the model has no explicit id column.
        return this.getSortColumn().isIdColumn()
                && !this.getModel().getIdColumn().isPresent()
                && this.getDisplayPath().equals(FieldPath.of("_id", null));
    }

    /** Returns true if column represents array element. */
    boolean isArrayElement();

    /** Returns true if this column contains nested array elements. */
    default boolean isNested() {
        // Non-array columns are never nested, whatever the model says.
        if (!this.isArrayElement()) {
            return false;
        }

        return getModel().isNested();
    }

    /** Returns true if column is visible. */
    default boolean isVisible() {
        // Non-data columns are always shown; data columns only when all columns are shown or they
        // are array elements.
        return !this.getSortColumn().isDataColumn()
                || this.getModel().getViewState().isShowAllColumns() || this.isArrayElement();
    }
}
