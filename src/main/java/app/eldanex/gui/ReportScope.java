/*
 * Report scopes; every one except ALL has a redacted twin.
 */
package app.eldanex.gui;

enum ReportScope {
    ADDITIONAL_INFO,
    ADDITIONAL_INFO_REDACTED,
    COLLECTION,
    COLLECTION_REDACTED,
    DATABASE,
    DATABASE_REDACTED,
    SERVER,
    SERVER_REDACTED,
    ALL;
}
