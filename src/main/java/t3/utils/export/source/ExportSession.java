/*
 * Bundles what an export run passes to a source's listEntries. All fields are final, so one
 * session can be handed to every source of a run. ExportContext reads the connection, the
 * collection options and the export settings. The default toExportItems builds a session with
 * separator "_" and null options and settings.
 */
package t3.utils.export.source;

import org.bson.Document;

import t3.utils.connman.session.DatabaseConnection;
import t3.utils.export.ui.wizard.options.ExportOptions;

/**
 * What an export run hands to {@link ExportSource#listEntries(ExportSession)}: the connection to
 * read through, the character that replaces characters not allowed in file names, the find
 * options applied to each collection of a database or server export, and the export options.
 */
public class ExportSession {

    private final DatabaseConnection databaseConnection;
    private final String separator;
    private final Document collectionOptions;
    /**
     * May be null, as in the session built by ExportSource.toExportItems.
     */
    private final ExportOptions exportSettings;

    /**
     * @param collectionOptions "filter", "projection", "sort" and "limit" for every collection;
     *            null for all documents
     */
    public ExportSession(DatabaseConnection databaseConnection, String separator, Document collectionOptions,
                         ExportOptions exportSettings) {
        this.databaseConnection = databaseConnection;
        this.separator = separator;
        this.collectionOptions = collectionOptions;
        this.exportSettings = exportSettings;
    }

    public DatabaseConnection getDatabaseConnection() {
        return databaseConnection;
    }

    public String getSeparator() {
        return separator;
    }

    public Document getCollectionOptions() {
        return collectionOptions;
    }

    public ExportOptions getExportSettings() {
        return exportSettings;
    }
}
