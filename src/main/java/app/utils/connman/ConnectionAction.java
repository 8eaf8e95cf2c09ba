/*
 * Eight constants naming connection actions; the enum has no fields or methods of its own.
 */
package app.utils.connman;

/**
 * Connection action.
 *
 */
public enum ConnectionAction {
    CONNECT,
    DIRECT_CONNECT,
    CONNECT_EDIT_TASK,
    TEST_CONNECTION,
    RECENT_CONNECTION_WELCOME_TAB,
    RECENT_CONNECTION,
    QUICK_CONNECT,
    MY_RESOURCES
}
