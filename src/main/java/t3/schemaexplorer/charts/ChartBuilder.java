/*
 * Turns schema statistics into JavaFX chart regions that share one preferred size. Each public
 * method maps its input to a list of DataPoints and hands it to the library chart builder for a
 * bar or pie chart, then sizes the result.
 */
package t3.schemaexplorer.charts;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.scene.layout.Region;

import t3.schema.analysis.ObjectFieldEntry;
import t3.schemaexplorer.model.DataField;
import t3.schemaexplorer.model.FieldValue;
import t3.utils.gui.charts.fx.DataPoint;

/**
 * Builds the charts of the schema explorer, at one size, through the JavaFX chart builder: the
 * type shares of a field, the presence of the fields of an embedded document, and bar or pie
 * charts of value statistics.
 */
public class ChartBuilder {
	private final double width, height;
	private final boolean animated;

	public ChartBuilder(double width, double height, boolean animated) {
		this.width = width;
		this.height = height;
		this.animated = animated;
	}

	public static Optional<String> chartTitle(FieldValue value) {
		// Always present, whatever the field.
		return Optional.of("Types of '" + value.getName() + "'");
	}

	/** A pie of the field's types by number of values; none for a field without values. */
	public Optional<Region> buildChart(FieldValue value) {
		List<DataPoint> points = value.getTypes().stream()
			.map(t -> new DataPoint(t.getType().toString(), t.getSampleCount())).collect(Collectors.toList());
		return points.isEmpty() ? Optional.empty() : Optional.of(pie(null, points));
	}

	/** For an embedded-document type, bars of the presence of its fields; none for other types. */
	public Optional<Region> buildChart(DataField field) {
		if (!(field instanceof ObjectFieldEntry object) || object.getFields().isEmpty()) return Optional.empty();
		return Optional.of(bars("Presence of the fields", object.getFields().stream()
			.map(f -> new DataPoint(f.getName(), f.getPresence() * 100)).collect(Collectors.toList())));
	}

	/** Bars of the values in key order. */
	public Region bars(String title, Map<?, ? extends Number> values) {
		// Keys become labels through String.valueOf and values become doubles; the bars follow the
		// map's iteration order.
		return bars(title, values.entrySet().stream().map(e -> new DataPoint(String.valueOf(e.getKey()), e.getValue().doubleValue()))
			.collect(Collectors.toList()));
	}

	public Region bars(String title, List<DataPoint> points) {
		// Vertical bars with a grid and a value axis; animation follows the constructor flag.
		return size(new t3.utils.gui.charts.fx.ChartBuilder(animated).title(title).series(points).withGrid().withValueAxis().buildVertical());
	}

	public Region pie(String title, List<DataPoint> points) {
		return size(new t3.utils.gui.charts.fx.ChartBuilder(animated).title(title).series(points).withLegend().withLabels().buildPie());
	}

	private Region size(Region chart) {
		// Every chart gets the width and height set at construction as its preferred size.
		chart.setPrefSize(width, height);
		return chart;
	}
}
