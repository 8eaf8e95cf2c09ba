package t3.history.options;

/**
 * Whether an edit of documents may be recorded in the collection history, and whether the user
 * wants it recorded. Recording is offered when the history is supported for the collection,
 * available under the licence and enabled for the connection.
 */
public class HistoryOptions {

	private final boolean historySupported;
	private final boolean historyAvailable;
	private final boolean historyEnabled;
	private volatile boolean addToHistory;

	/**
	 * @param historySupported the collection can have a history (e.g. not a view)
	 * @param historyAvailable the licence grants collection history
	 * @param historyEnabled   the connection has collection history switched on
	 * @param addToHistory     the edit is to be recorded
	 */
	public HistoryOptions(boolean historySupported, boolean historyAvailable, boolean historyEnabled, boolean addToHistory) {
		this.historySupported = historySupported;
		this.historyAvailable = historyAvailable;
		this.historyEnabled = historyEnabled;
		this.addToHistory = addToHistory;
	}

	public boolean isHistorySupported() {
		return historySupported;
	}

	public boolean isHistoryAvailable() {
		return historyAvailable;
	}

	public boolean isHistoryEnabled() {
		return historyEnabled;
	}

	/** Whether the edit is to be recorded. */
	public boolean isAddToHistory() {
		return addToHistory;
	}

	public void setAddToHistory(boolean addToHistory) {
		this.addToHistory = addToHistory;
	}
}
