/*
 * Fluent builder that collects a title, a list of labelled values and display switches, then turns
 * them into a JavaFX chart. Each build method makes a new chart with new axes from the current
 * settings and passes it through finish for animation, legend and title. One builder can therefore
 * build several charts, and a setting changed later affects only later builds. The switches only
 * turn features on.
 */
package t3.utils.gui.charts.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.Region;

/**
 * Builds JavaFX charts from data points: pie, vertical and horizontal bars, stacked bar. Legend,
 * point labels, grid lines and value-axis tick labels are off unless asked for. Build on the
 * JavaFX thread.
 */
public final class ChartBuilder {

	/**
	 * Fixed in the constructor, unlike the other settings.
	 */
	private final boolean animated;
	private String title;
	/**
	 * Never null: series replaces null input with an empty list.
	 */
	private List<DataPoint> data = new ArrayList<>();
	private boolean legend;
	private boolean labels;
	private boolean grid;
	private boolean valueAxis;

	/**
	 * @param animated whether the chart animates its data
	 */
	public ChartBuilder(boolean animated) {
		this.animated = animated;
	}

	public ChartBuilder title(String title) {
		this.title = title;
		return this;
	}

	/** The points to show, one slice, bar or stack segment each. */
	public ChartBuilder series(List<DataPoint> points) {
		// Copied, so later changes to the caller's list do not alter the chart's points.
		this.data = points == null ? new ArrayList<>() : new ArrayList<>(points);
		return this;
	}

	/** Same as {@link #series(List)} with the points of the chart data. */
	public ChartBuilder bars(ChartData chartData) {
		return series(chartData == null ? null : chartData.values());
	}

	public ChartBuilder withLegend() {
		this.legend = true;
		return this;
	}

	public ChartBuilder withLabels() {
		this.labels = true;
		return this;
	}

	public ChartBuilder withGrid() {
		this.grid = true;
		return this;
	}

	public ChartBuilder withValueAxis() {
		this.valueAxis = true;
		return this;
	}

	public Region buildPie() {
		ObservableList<PieChart.Data> slices = FXCollections.observableArrayList();
		for (DataPoint point : data) {
			// Each slice is sized by its share of the total; points of 3 and 1 give 75% and 25%.
			slices.add(new PieChart.Data(point.label(), point.value()));
		}
		PieChart chart = new PieChart(slices);
		// Slice labels follow withLabels, while the legend is set in finish.
		chart.setLabelsVisible(labels);
		return finish(chart);
	}

	/** Bars standing up: categories along the bottom, values up the side. */
	public Region buildVertical() {
		CategoryAxis categories = new CategoryAxis();
		NumberAxis values = valueAxis();
		BarChart<String, Number> chart = new BarChart<>(categories, values);
		XYChart.Series<String, Number> series = new XYChart.Series<>();
		for (DataPoint point : data) {
			series.getData().add(new XYChart.Data<>(point.label(), point.value()));
		}
		chart.getData().add(series);
		applyGrid(chart);
		return finish(chart);
	}

	/** Bars lying down: categories up the side, values along the bottom. */
	public Region buildHorizontal() {
		NumberAxis values = valueAxis();
		CategoryAxis categories = new CategoryAxis();
		// Same points as buildVertical with the axis types swapped. A number axis along the bottom
		// and a category axis up the side lay the bars down.
		BarChart<Number, String> chart = new BarChart<>(values, categories);
		XYChart.Series<Number, String> series = new XYChart.Series<>();
		for (DataPoint point : data) {
			series.getData().add(new XYChart.Data<>(point.value(), point.label()));
		}
		chart.getData().add(series);
		applyGrid(chart);
		return finish(chart);
	}

	/**
	 * One bar made of a segment per point; each point is its own series, named by its label, so
	 * the legend names the segments.
	 */
	public Region buildStacked() {
		CategoryAxis categories = new CategoryAxis();
		NumberAxis values = valueAxis();
		StackedBarChart<String, Number> chart = new StackedBarChart<>(categories, values);
		// All segments share one category named by the title, or "" without a title, which stacks
		// them into one bar. Points A = 2 and B = 3 make a bar 5 high.
		String category = title != null ? title : "";
		for (DataPoint point : data) {
			XYChart.Series<String, Number> series = new XYChart.Series<>();
			series.setName(point.label());
			series.getData().add(new XYChart.Data<>(category, point.value()));
			chart.getData().add(series);
		}
		applyGrid(chart);
		return finish(chart);
	}

	private NumberAxis valueAxis() {
		NumberAxis axis = new NumberAxis();
		// Tick labels and tick marks are shown or hidden together, following withValueAxis.
		axis.setTickLabelsVisible(valueAxis);
		axis.setTickMarkVisible(valueAxis);
		return axis;
	}

	private void applyGrid(XYChart<?, ?> chart) {
		// Both grid directions follow the single grid switch.
		chart.setHorizontalGridLinesVisible(grid);
		chart.setVerticalGridLinesVisible(grid);
	}

	private Region finish(Chart chart) {
		chart.setAnimated(animated);
		chart.setLegendVisible(legend);
		// A null title leaves the chart without a title.
		if (title != null) {
			chart.setTitle(title);
		}
		return chart;
	}
}
