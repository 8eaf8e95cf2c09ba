/*
 * Declares the hook a tab runs when it becomes active.
 */
package app.utils;

/**
 * A tab that selects its connection in the connection tree when it becomes active.
 */
public interface ConnectionSyncing {

	void onActivated();
}
