/*
 * Turns JSON text into objects through one shared, leniently configured Jackson mapper. parse
 * handles notification answers, refuses empty input and prunes the list. parseJson reads any other
 * answer type with no extra checks.
 */
package app.utils;

import java.util.Objects;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import t3.eldanex.gui.notifications.service.model.NotificationsResponse;

/**
 * Reads the push-notification server's JSON answers. Unknown fields and unknown enum names (such
 * as an edition this version does not know) are ignored, so the server can grow its format.
 */
public final class ConnectionTree {

	/**
	 * Built once and shared by both methods; a configured ObjectMapper may be used from several
	 * threads. An enum name the target class does not declare reads as null instead of failing.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);

	private ConnectionTree() {
	}

	/**
	 * Parses a {@code /notifications} answer; null entries in its list are dropped.
	 *
	 * @throws JsonProcessingException when the text is not such an answer
	 */
	public static NotificationsResponse parse(String json) throws JsonProcessingException {
		// Blank text is refused before Jackson sees it, with an IllegalArgumentException rather
		// than a JsonProcessingException.
		if (json == null || json.isBlank()) {
			throw new IllegalArgumentException("Empty notifications response");
		}
		NotificationsResponse response = MAPPER.readValue(json, NotificationsResponse.class);
		// The JSON literal null reads as a null object, so it is refused the same way as blank
		// text.
		if (response == null) {
			throw new IllegalArgumentException("Empty notifications response");
		}
		response.getData().removeIf(Objects::isNull);
		return response;
	}

	/**
	 * Reads a JSON answer into an object of the given class (unknown fields are ignored); used for
	 * the identity provider's discovery, token and error answers.
	 *
	 * @throws JsonProcessingException when the text does not fit the class
	 */
	public static <T> T parseJson(String json, Class<T> type) throws JsonProcessingException {
		return MAPPER.readValue(json, type);
	}
}
