package t3.utils.export.ui;

/**
 * What a {@link SourceTableChooser} does when its links are clicked: pick a table, or unset the
 * chosen one.
 */
public interface TableActions {

    /** Lets the user pick a table. */
    void choose();

    /** Unsets the chosen table. */
    void clear();
}
