package t3.utils.gui.charts.fx;

/**
 * One value of a chart: a category label and its number.
 */
public record DataPoint(String label, double value) {
}
