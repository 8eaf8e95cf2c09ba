/*
 * Mutable per-unit options that RowConverter reads for every row: null handling, error handling,
 * array mode and dotted-name embedding. Two sets of accessors reach the same four fields, so
 * setting either name changes the same setting. toMap and fromMap save enums by name, and copy
 * goes through them to make an independent instance.
 */
package t3.utils.export.options;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.document.ArrayCreationMode;

/**
 * How the rows of a SQL table become documents: NULL handling, error handling, array creation and
 * whether dotted column names become embedded documents. Saved with the import unit.
 */
public class ImportOptions {

    /**
     * These defaults apply to new instances and to entries missing from a saved map: OMIT, ABORT,
     * NONE and embedding on.
     */
    private NullValueMode nullValueMode = NullValueMode.OMIT;

    private ErrorMode errorMode = ErrorMode.ABORT;

    private ArrayCreationMode arrayCreationMode = ArrayCreationMode.NONE;

    private boolean embeddedDocumentCreation = true;

    public NullValueMode getNullValueMode() {
        return nullValueMode;
    }

    public void setNullValueMode(NullValueMode nullValueMode) {
        this.nullValueMode = nullValueMode;
    }

    public ErrorMode getErrorMode() {
        return errorMode;
    }

    public void setErrorMode(ErrorMode errorMode) {
        this.errorMode = errorMode;
    }

    public ArrayCreationMode getArrayCreationMode() {
        return arrayCreationMode;
    }

    public void setArrayCreationMode(ArrayCreationMode arrayCreationMode) {
        this.arrayCreationMode = arrayCreationMode;
    }

    public boolean isEmbeddedDocumentCreation() {
        return embeddedDocumentCreation;
    }

    public void setEmbeddedDocumentCreation(boolean embeddedDocumentCreation) {
        this.embeddedDocumentCreation = embeddedDocumentCreation;
    }

    // Names used by tables/ImportOptionsPanel for the same settings.

    public NullValueMode getNullHandling() {
        return nullValueMode;
    }

    public void setNullHandling(NullValueMode nullValueMode) {
        this.nullValueMode = nullValueMode;
    }

    public ErrorMode getErrorHandling() {
        return errorMode;
    }

    public void setErrorHandling(ErrorMode errorMode) {
        this.errorMode = errorMode;
    }

    public ArrayCreationMode getArrayDetectionMode() {
        return arrayCreationMode;
    }

    public void setArrayDetectionMode(ArrayCreationMode arrayCreationMode) {
        this.arrayCreationMode = arrayCreationMode;
    }

    public boolean isEmbeddedDocuments() {
        return embeddedDocumentCreation;
    }

    public void setEmbeddedDocuments(boolean embeddedDocumentCreation) {
        this.embeddedDocumentCreation = embeddedDocumentCreation;
    }

    /**
     * Goes through the saved form, so only settings that toMap writes survive a copy.
     */
    public ImportOptions copy() {
        return fromMap(toMap());
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Each enum field must be non-null here, as name() is called on it.
        map.put("nullValueMode", nullValueMode.name());
        map.put("errorMode", errorMode.name());
        map.put("arrayCreationMode", arrayCreationMode.name());
        map.put("embeddedDocumentCreation", embeddedDocumentCreation);
        return map;
    }

    public static ImportOptions fromMap(Map<?, ?> map) {
        ImportOptions options = new ImportOptions();
        // A null map gives all defaults.
        if (map == null) {
            return options;
        }
        // An unknown constant name throws IllegalArgumentException from valueOf.
        if (map.get("nullValueMode") != null) {
            options.nullValueMode = NullValueMode.valueOf(map.get("nullValueMode").toString());
        }
        if (map.get("errorMode") != null) {
            options.errorMode = ErrorMode.valueOf(map.get("errorMode").toString());
        }
        if (map.get("arrayCreationMode") != null) {
            options.arrayCreationMode = ArrayCreationMode.valueOf(map.get("arrayCreationMode").toString());
        }
        // Only an explicit Boolean.FALSE turns embedding off; a missing entry, null, or the string
        // "false" leave it on.
        options.embeddedDocumentCreation = !Boolean.FALSE.equals(map.get("embeddedDocumentCreation"));
        return options;
    }
}
