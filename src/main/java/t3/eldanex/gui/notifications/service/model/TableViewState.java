package t3.eldanex.gui.notifications.service.model;

import java.util.Objects;

/**
 * A push notification that was shown, as remembered between sessions (XStream-serialised in the
 * notifications file). Two records with the same id are the same notification.
 */
public class TableViewState {

	private String id;

	private String title;

	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof TableViewState other && Objects.equals(id, other.id));
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return id + " " + title;
	}
}
