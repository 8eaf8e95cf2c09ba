/*
 * Optional hooks around an edit; both default to doing nothing.
 */
package t3.utils.tablecolumns;

public interface EditCallbacks {
    default void onEditStart() {}
    default void onEditEnd() {}
}
