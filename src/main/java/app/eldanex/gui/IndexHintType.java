package app.eldanex.gui;

/**
 * Lists three index-hint kinds as plain constants with no fields or methods.
 */
enum IndexHintType {
    COLLECTION_SCAN,

    INDEX_NAME,

    INDEX_SPEC_DOC
}
