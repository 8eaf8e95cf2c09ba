/*
 * Static helpers that insert a connection role into fixed title and message texts, e.g.
 * errorTitle("source SQL") gives "Missing source SQL connection".
 */
package t3.utils.export.collectionimport;

/**
 * Texts of the error boxes the import tabs show when a saved connection cannot be used.
 */
public final class Messages {

    private Messages() {
    }

    /** Title for a connection (e.g. "source SQL") that is no longer saved. */
    public static String errorTitle(String connectionRole) {
        return "Missing " + connectionRole + " connection";
    }

    public static String errorMessage(String connectionRole) {
        // The role is inserted verbatim, so the body names the same connection as the matching
        // title.
        return "The " + connectionRole + " connection of this import is no longer saved. Please select another one.";
    }

    /** Title for a connection (e.g. "source SQL") that could not be opened. */
    public static String loadErrorTitle(String connectionRole) {
        return "Cannot open " + connectionRole + " connection";
    }

    /**
     * For the role "target" this gives "The target connection of this import could not be opened."
     */
    public static String loadErrorMessage(String connectionRole) {
        return "The " + connectionRole + " connection of this import could not be opened.";
    }
}
