package app.utils.docsview;

/**
 * An entry shown in a documents view (a document or one of its fields), as handed to the cell and
 * field callbacks of the view's listeners.
 */
public interface DocViewItem {
}
