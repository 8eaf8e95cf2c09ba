/*
 * Names the progress events that ProgressMarker reports to its listener.
 */
package t3.utils.progress;

public enum ProgressEvent {

    SEARCH_IN_EXECUTED,
    QUERY_CODE_GENERATED,
    BULK_UPDATE

}
