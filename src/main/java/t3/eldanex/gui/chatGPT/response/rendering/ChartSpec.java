package t3.eldanex.gui.chatGPT.response.rendering;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import app.utils.Value;

/**
 * A record that represents an AI-requested chart specification.
 * This spec is parsed from a JSON block in the AI response and used to render charts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record ChartSpec(ChartType type, String title, List<ChartSpec.DataEntry> data) implements Value {

	/**
	 * ObjectMapper is thread-safe once configured, so one shared static instance serves all calls.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static ChartSpec fromJson(String json) throws JsonProcessingException {
		// Malformed JSON throws JsonProcessingException. A missing type or missing data throws
		// IllegalArgumentException, so callers have to handle both.
		JsonNode root = MAPPER.readTree(json);
		ChartType type = parseType(root);
		String title = parseTitle(root);
		List<DataEntry> data = parseDataEntries(root);

		return new ChartSpec(type, title, data);
	}

	private static ChartType parseType(JsonNode root) throws JsonProcessingException {
		// When "type" is absent, get returns null and treeToValue yields null, which leads to the
		// required-type error below.
		JsonNode typeNode = root.get("type");
		// A string that matches no @JsonProperty name makes Jackson throw rather than return null.
		ChartType type = MAPPER.treeToValue(typeNode, ChartType.class);

		if (null == type) {
			throw new IllegalArgumentException("Chart type is required");
		}

		return type;
	}

	private static String parseTitle(JsonNode root) {
		String title = null;

		JsonNode titleNode = root.get("title");
		// Both an absent key and an explicit JSON null leave the title null, and a null title
		// means the chart is built without one.
		boolean hasTitle = null != titleNode && !titleNode.isNull();

		if (hasTitle) {
			// asText turns non-string nodes into text, so a number such as 5 becomes "5".
			title = titleNode.asText();
		}

		return title;
	}

	private static List<DataEntry> parseDataEntries(JsonNode root) throws JsonProcessingException {
		JsonNode dataNode = root.get("data");
		// isEmpty is true for an empty array or object. A scalar "data" passes this test, is
		// iterated as having no elements, and yields an empty list.
		if (null == dataNode || dataNode.isEmpty()) {
			throw new IllegalArgumentException("Chart data cannot be null or empty");
		}

		List<DataEntry> data = new ArrayList<>(dataNode.size());

		for (JsonNode entry : dataNode) {
			// A missing "value" becomes 0.0, because the primitive double defaults to zero.
			DataEntry spec = MAPPER.treeToValue(entry, DataEntry.class);
			data.add(spec);
		}

		return data;
	}

	/**
	 * Used by {@code ChartSpec} to map JSON chart data to the java domain model.
	 *
	 * @param label      Chart displayed label.
	 * @param value      Chart displayed value.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public record DataEntry(@JsonProperty("label") String label, @JsonProperty("value") double value) implements Value {}
}
