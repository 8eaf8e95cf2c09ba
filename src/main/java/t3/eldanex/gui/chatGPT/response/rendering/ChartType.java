package t3.eldanex.gui.chatGPT.response.rendering;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.utils.Value;

/**
 * Supported chart types for AI-requested charts.
 * Jackson maps these using their {@code @JsonProperty} values.
 */
public enum ChartType implements Value {
	@JsonProperty("pie")
	PIE,
	@JsonProperty("bar")
	BAR,
	@JsonProperty("horizontalBar")
	HORIZONTAL_BAR,
	@JsonProperty("stackedBar")
	STACKED_BAR;

	/**
	 * Returns whether this chart type requires value normalization (0-1 range).
	 */
	public boolean needsNormalization() {
		// Pie and stacked charts show shares of a whole, so their values are scaled to add up to
		// 1.
		return this == PIE || this == STACKED_BAR;
	}
}
