package t3.eldanex.gui.chatGPT.response.rendering;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.swt.SwtUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.gui.charts.fx.ChartStyler;
import t3.utils.gui.charts.fx.ChartBuilder;
import t3.utils.gui.charts.fx.ChartData;
import t3.utils.gui.charts.fx.DataPoint;
import t3.utils.gui.charts.fx.swt.bridge.FxSnapshotCanvas;
import t3.utils.gui.theming.Theme;
import t3.eldanex.gui.chatGPT.ChatColors;

/**
 * Renders a chart from a JSON descriptor by parsing the specification,
 * normalizing data where required, building a JavaFX chart and embedding it in an
 * SWT {@link FxSnapshotCanvas} via a {@link Scene}.
 *
 * <p>Falls back to displaying raw JSON text in a {@link StyledText} widget if chart
 * parsing or rendering fails.</p>
 *
 * <p>The chart itself is built on the JavaFX thread via {@link Platform#runLater}.</p>
 */
public final class ChartRenderer {

    private static final int CHART_HEIGHT = 250;

    private ChartRenderer() {
    }

    /**
     * Renders a chart from the given JSON descriptor into the parent composite.
     * If parsing or rendering initialization fails, falls back to displaying
     * the raw JSON text.
     *
     * @param parent the composite in which the chart widget is created
     * @param json   the JSON string describing the chart
     */
    public static void renderChart(final Composite parent, final String json) {
        try {
            ChartSpec spec = ChartSpec.fromJson(json);
            boolean normalize = spec.type().needsNormalization();
            // Data is converted on the SWT thread before any widget exists, so bad data fails into
            // the outer fallback path.
            List<DataPoint> data = normalizeData(spec.data(), normalize);

            // The widget is created before the JavaFX work is queued, so the layout reserves its
            // height of 250 px right away.
            FxSnapshotCanvas canvas = new FxSnapshotCanvas(parent, SWT.NONE);
            canvas.setLayoutData(GridDataBuilder.create().fill(true, true).size(SWT.DEFAULT, CHART_HEIGHT).build());

            // Colors are computed on the SWT thread
            RGB bg = ChatColors.BACKGROUND.getRGB();
            javafx.scene.paint.Color bgColor = javafx.scene.paint.Color.rgb(bg.red, bg.green, bg.blue);
            String bgCss = String.format("rgb(%d,%d,%d)", bg.red, bg.green, bg.blue);
            String textCss = Theme.getColor("text", "#000000");

            // Build chart on the JavaFX thread
            Platform.runLater(() -> {
                try {
                    Region chartRegion = buildRegion(spec, data);
                    ChartStyler.apply(chartRegion, buildChartCss(bgCss, textCss));

                    VBox container = new VBox(chartRegion);
                    container.setFillWidth(true);
                    container.setStyle("-fx-background-color: " + bgCss + ";");

                    canvas.setScene(new Scene(container, bgColor));
                } catch (Exception fxEx) {
                    Logger.warn(fxEx, "Failed to build chart on JavaFX thread");
                    // Errors on the JavaFX thread swap the widget for fallback text on the SWT
                    // thread, through runSafely.
                    SwtUtils.runSafely(canvas, () -> {
                        canvas.dispose();
                        showFallbackText(parent, json);
                        // The layout is redone so the fallback replaces the disposed chart's
                        // space.
                        parent.layout(true);
                    });
                }
            });
        } catch (Exception e) {
            Logger.warn(e, "Failed to render chart from AI response");
            // The outer path reaches this point only if an exception is thrown before runLater
            // returns. A chart widget that was already created stays in place.
            showFallbackText(parent, json);
        }
    }

    /**
     * Normalizes data points to a 0-1 range when required and converts them to {@code DataPoint} instances.
     *
     * @param entries the list of data entries
     * @param normalize whether values should be normalized
     * @return list of {@code DataPoint} values
     */
    static List<DataPoint> normalizeData(List<ChartSpec.DataEntry> entries, boolean normalize) {
        // The sum is computed only when it is needed.
        final double sum = normalize ? entries.stream().mapToDouble(ChartSpec.DataEntry::value).sum() : 0d;
        final List<DataPoint> out = new ArrayList<>(entries.size());

        for (final ChartSpec.DataEntry entry : entries) {
            // When the sum is 0 or less, raw values are kept, which avoids dividing by zero. For
            // example, 1, 3 and 4 add up to 8 and become 0.125, 0.375 and 0.5.
            final double value = (normalize && sum > 0d) ? entry.value() / sum : entry.value();
            out.add(new DataPoint(entry.label(), value));
        }

        return out;
    }

    /**
     * Builds a JavaFX chart region according to the chart type
     *
     * @param spec the chart specification
     * @param data the list of data points
     * @return a JavaFX {@code Region} containing the chart
     */
    private static Region buildRegion(ChartSpec spec, List<DataPoint> data) {
        final ChartData chartData = ChartData.of(data);
        final ChartBuilder builder = new ChartBuilder(false);

        if (null != spec.title()) {
            builder.title(spec.title());
        }

        Region result = null;

        // Every ChartType constant is handled, so result is null only if a new constant is added
        // without a case.
        switch (spec.type()) {
            case PIE:
                result = builder.series(chartData.values()).withLegend().withLabels().buildPie();
                break;
            case BAR:
                result = builder.bars(chartData).withGrid().withValueAxis().buildVertical();
                break;
            case HORIZONTAL_BAR:
                result = builder.bars(chartData).withGrid().withValueAxis().buildHorizontal();
                break;
            case STACKED_BAR:
                result = builder.series(chartData.values()).withLegend().withLabels().buildStacked();
                break;
        }

        return result;
    }

    /**
     * Builds CSS for styling chart elements with theme colors.
     *
     * @param bgCss pre-computed CSS background color string (e.g., "rgb(r,g,b)")
     * @param textCss pre-computed CSS text color string
     * @return CSS stylesheet content
     */
    private static String buildChartCss(String bgCss, String textCss) {
        // The grid color is read separately, while the background and text colors come from the
        // caller.
        final String gridCss = Theme.getColorValue("tertiary-background");

        return """
                .chart-plot-background { -fx-background-color: %s; }
                .chart { -fx-background-color: %s; }
                .chart-title { -fx-text-fill: %s; }
                .axis { -fx-tick-label-fill: %s; }
                .chart-horizontal-grid-lines { -fx-stroke: %s; }
                .chart-vertical-grid-lines { -fx-stroke: %s; }
                .chart-legend { -fx-background-color: %s; }
                .chart-legend-item { -fx-text-fill: %s; }
                """.formatted(bgCss, bgCss, textCss, textCss, gridCss, gridCss, bgCss, textCss);
    }

    /**
     * Displays the provided JSON as a non-editable wrapped text fallback.
     *
     * @param parent the parent composite
     * @param json the raw text to show
     */
    private static void showFallbackText(final Composite parent, final String json) {
        final StyledText fallback = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
        fallback.setLayoutData(GridDataBuilder.create().fill(true, false).margin(4, 4).build());
        fallback.setText(json);
        // The style is already READ_ONLY, and setCaret(null) also hides the cursor in the fallback
        // text.
        fallback.setEditable(false);
        fallback.setCaret(null);
    }
}
