/*
 * Notified after every change of a FilterTextBox's text.
 */
package t3.utils.gui;

/**
 * Told when the text of a {@link FilterTextBox} has changed.
 */
@FunctionalInterface
public interface FilterListener {

	void filterChanged();
}
