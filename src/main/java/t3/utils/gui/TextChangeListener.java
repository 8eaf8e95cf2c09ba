/*
 * Callback a SearchBox calls after every modification of its text.
 */
package t3.utils.gui;

/**
 * Told each time the text of a search box changes.
 */
public interface TextChangeListener {

    void textChanged();
}
