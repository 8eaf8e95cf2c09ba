package app.utils;

import t3.eldanex.mongodb.ui.EditorFactory;

/**
 * Gives the field dialogs their value editors: one editor per field type (see
 * {@link EditorFactory#getEditor}).
 */
@FunctionalInterface
public interface ConnectionManager extends EditorFactory {
}
