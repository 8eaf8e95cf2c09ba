/*
 * Immutable record of one row of a per-collection history table, joining an action id, the changed
 * document's encoded _id, the time and the raw data blob. Every row an action wrote carries the
 * same action id.
 */
package app.history.store.model.action;

import java.time.LocalDateTime;

import app.history.action.ActionId;

/**
 * One row of a per-collection history table: one document a history action changed, as it was
 * before and after the action, with the action's id and time.
 */
public class Action2 {

	private final ActionId actionId;
	private final byte[] documentId;
	private final LocalDateTime time;
	/**
	 * Raw bytes of the stored document, encoded as dataType says.
	 */
	private final byte[] data;
	private final ActionDataType dataType;

	public Action2(ActionId actionId, byte[] documentId, LocalDateTime time, byte[] data) {
		this.actionId = actionId;
		this.documentId = documentId;
		this.time = time;
		this.data = data;
		// Rows built with this constructor are always marked BSON; no other encoding can be set.
		this.dataType = ActionDataType.BSON;
	}

	public ActionId getActionId() {
		return actionId;
	}

	/** The document's _id, encoded. */
	public byte[] getDocumentId() {
		return documentId;
	}

	public LocalDateTime getTime() {
		return time;
	}

	/** The stored document: {@code before} and {@code after} the action (each absent where the document did not exist). */
	public byte[] getData() {
		return data;
	}

	public ActionDataType getDataType() {
		return dataType;
	}
}
