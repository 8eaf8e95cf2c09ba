/*
 * Singleton that forwards progress events to one registered listener; each public mark method
 * sends its own fixed ProgressEvent.
 */
package t3.utils.progress;

public enum ProgressMarker {

    INSTANCE;

    private ProgressListener listener;

    public void setListener(ProgressListener listener) {
        // Replaces any earlier listener, so only the last one set receives events.
        this.listener = listener;
    }

    private void mark(ProgressEvent event) {
        // setListener must run before any mark call, since the listener is used without a null
        // check.
        listener.receive(event);
    }

    // events go below

    public void markBulkUpdate() {
        mark(ProgressEvent.BULK_UPDATE);
    }

    public void markQueryCodeGenerated() {
        mark(ProgressEvent.QUERY_CODE_GENERATED);
    }

    public void markQuerySearchInExecuted() {
        mark(ProgressEvent.SEARCH_IN_EXECUTED);
    }

}
