/*
 * Access levels that a share can carry; ShareInfo maps unrecognised names to NONE.
 */
package app.sharing;

public enum AccessLevel {

    NONE,

    VIEW,

    RESTRICTED;

}
