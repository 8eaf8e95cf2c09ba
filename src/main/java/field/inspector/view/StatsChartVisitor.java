/*
 * Visits the statistics of one field type, renders each one with the panel's chartRenderer and
 * hands every chart to the consumer as soon as it is built. A date distribution yields three bar
 * charts, by weekday, month and hour; every other statistic yields one chart.
 */
package field.inspector.view;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.scene.layout.Region;

import dbdoc.utils.document.BinarySubType;
import t3.j.model.DateDistribution;
import t3.j.model.ModelVisitor;
import t3.j.model.FrequentValues;
import t3.j.model.BooleanCounts;
import t3.j.model.ValueHistogram;
import t3.schemaexplorer.model.DataField;
import t3.utils.gui.charts.fx.DataPoint;

/**
 * Builds a chart for each statistic of a field type and hands it to the consumer: the most
 * frequent values, true and false, binary sub-types, and dates by weekday, month and hour.
 */
class StatsChartVisitor implements ModelVisitor {
    /**
     * Index 0 is Sunday, so weekday keys must run from 0 to 6.
     */
    private static final String[] WEEKDAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    /**
     * Month keys must run from 0 to 11; a key outside an array's range throws.
     */
    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    final InspectorPanel panel;
    final Consumer<Region> consumer;
    final DataField field;

    /**
     * The raw Consumer is taken as a consumer of Region without a check.
     */
    StatsChartVisitor(InspectorPanel panel, Consumer consumer, DataField field) {
        this.panel = panel;
        this.consumer = consumer;
        this.field = field;
    }

    @Override
    public void visit(FrequentValues values) {
        // Each frequent value's key is cut down by truncate before it becomes a bar label.
        consumer.accept(panel.chartRenderer.bars(values.getTitle(), values.getFrequencies().stream()
            .map(e -> new DataPoint(InspectorPanel.truncate(e.getKey()), e.getValue())).collect(Collectors.toList())));
    }

    @Override
    public void visit(BooleanCounts values) {
        consumer.accept(panel.chartRenderer.pie("True and False", List.of(new DataPoint("true", values.getTrueCount()),
            new DataPoint("false", values.getFalseCount()))));
    }

    @Override
    public void visit(ValueHistogram hist) {
        // Binary sub-type codes get their names from BinarySubType.name.
        consumer.accept(panel.chartRenderer.pie("Binary Sub-Types", hist.getSubTypeCounts().entrySet().stream()
            .map(e -> new DataPoint(BinarySubType.name(e.getKey()), e.getValue())).collect(Collectors.toList())));
    }

    /** Shares in percent, labelled by the names given for the keys. */
    @Override
    public void visit(DateDistribution hist) {
        consumer.accept(panel.chartRenderer.bars(hist.getTitle() + " by Weekday", labelled(hist.getWeekdayDistribution(), WEEKDAYS)));
        consumer.accept(panel.chartRenderer.bars(hist.getTitle() + " by Month", labelled(hist.getMonthDistribution(), MONTHS)));
        consumer.accept(panel.chartRenderer.bars(hist.getTitle() + " by Hour", labelled(hist.getHourDistribution(), null)));
    }

    private static List<DataPoint> labelled(Map shares, String[] names) {
        // A TreeMap orders the bars by key, Sunday first, and shares are scaled by 100, so 0.25
        // plots as 25. When there are no names, as for hours, the key itself is the label.
        return ((Map<Integer, Double>) new TreeMap<>(shares)).entrySet().stream()
            .map(e -> new DataPoint(names == null ? String.valueOf(e.getKey()) : names[e.getKey()], e.getValue() * 100))
            .collect(Collectors.toList());
    }
}
