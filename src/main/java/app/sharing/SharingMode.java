/*
 * Enumerates three sharing modes: none, view only and restricted.
 */
package app.sharing;

public enum SharingMode {

    NONE,

    VIEW_ONLY,

    RESTRICTED;

}
