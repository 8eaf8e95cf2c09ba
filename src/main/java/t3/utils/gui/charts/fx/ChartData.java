/*
 * Immutable list of chart points. Null input yields an empty list, and List.copyOf detaches the
 * points from the caller's list and rejects null elements.
 */
package t3.utils.gui.charts.fx;

import java.util.List;

/**
 * The data of a one-series chart: its points in display order.
 */
public final class ChartData {

	private final List<DataPoint> values;

	private ChartData(List<DataPoint> values) {
		this.values = List.copyOf(values);
	}

	public static ChartData of(List<DataPoint> values) {
		return new ChartData(values == null ? List.of() : values);
	}

	/** The points, unmodifiable. */
	public List<DataPoint> values() {
		return values;
	}
}
