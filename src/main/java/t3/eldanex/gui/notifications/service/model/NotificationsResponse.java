/*
 * Jackson binding of the server's notification reply; unknown JSON fields are skipped at both
 * levels.
 */
package t3.eldanex.gui.notifications.service.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The notification server's answer to {@code GET /notifications}:
 * {@code {"data": [notification...]}} on success, {@code {"error": {"message": "..."}}} on failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationsResponse {

	/**
	 * Starts empty, so a reply without a data field still yields an empty list.
	 */
	private List<PanelHost> data = new ArrayList<>();

	/**
	 * Stays null on a successful reply, which has no error field.
	 */
	private ApiError error;

	/** The notifications; empty, never null. */
	public List<PanelHost> getData() {
		return data;
	}

	public void setData(List<PanelHost> data) {
		// An explicit "data": null is also turned into an empty list, which keeps getData
		// non-null.
		this.data = data == null ? new ArrayList<>() : data;
	}

	/** The error the server reported, or null. */
	public ApiError getError() {
		return error;
	}

	public void setError(ApiError error) {
		this.error = error;
	}

	/** An error reported by the server. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ApiError {

		private String code;

		private String message;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
