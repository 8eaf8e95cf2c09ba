package t3.history.store.entity;

import java.time.LocalDateTime;

import app.history.action.ActionId;

/**
 * One entry of a collection's history as its summary table lists it: an action, when it ran,
 * what it was and how many documents it changed.
 */
public class HistoryRecord {

	private final ActionId actionId;
	private final LocalDateTime time;
	private final String operation;
	private final long documentCount;

	public HistoryRecord(ActionId actionId, LocalDateTime time, String operation, long documentCount) {
		this.actionId = actionId;
		this.time = time;
		this.operation = operation;
		this.documentCount = documentCount;
	}

	public ActionId getActionId() {
		return actionId;
	}

	/** When the action ran. */
	public LocalDateTime getTime() {
		return time;
	}

	/** What the action did, e.g. "update" or "delete"; may be null in older files. */
	public String getOperation() {
		return operation;
	}

	/** How many documents the action changed. */
	public long getDocumentCount() {
		return documentCount;
	}

	@Override
	public String toString() {
		return "HistoryRecord[" + actionId + ", " + time + ", " + operation + ", " + documentCount + "]";
	}
}
