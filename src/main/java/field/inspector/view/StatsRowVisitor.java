/*
 * Turns statistics model elements into rows on a RowSink, one handler per element type through the
 * ModelVisitor callbacks. Any RowSink can receive them, such as the on-screen StatsRowBuilder or
 * the ClipboardTextSink. Element kinds without their own handler land in visitOther and add no
 * rows.
 */
package field.inspector.view;

import java.text.DateFormat;
import java.util.Locale;

import t3.schemaexplorer.model.DataField;
import t3.j.model.ValueHistogram;
import t3.j.model.DateDistribution;
import t3.j.model.DocumentStatistic;
import t3.j.model.ModelElement;
import t3.j.model.BooleanCounts;
import t3.j.model.ModelVisitor;
import t3.j.model.FrequentValues;
import t3.j.model.StringStatistic;
import app.utils.DateFormatter;
import dbdoc.utils.document.BinarySubType;

class StatsRowVisitor implements ModelVisitor {
    final RowSink sink;
    final DataField field;

    StatsRowVisitor(RowSink sink, DataField field) {
        this.sink = sink;
        this.field = field;
    }

    @Override
    public void visitOther(ModelElement value) {
    }

    @Override
    public void visit(FrequentValues f) {
        sink.addRow(f.getTitle(), "", "");
        f.getFrequencies()
            .forEach(x -> {
                // Each share is the value's frequency divided by the element's total; e.g. 25 of
                // 200 passes 0.125 to the percent formatter.
                sink.addRow(null, "Value '" + DateFormatter.truncate(x.getKey(), 40) + "' occurred with " + DateFormatter.formatPercent(x.getValue() / f.getTotal()) + " probability", null);
            });
    }

    @Override
    public void visit(DocumentStatistic field) {
        sink.addModelFieldRows(this.field, field);
    }

    @Override
    public void visit(ValueHistogram modelValue) {
        // Sum of all sub-type counts as a double, used as the denominator for each sub-type's
        // share.
        double total = modelValue.getSubTypeCounts()
            .values()
            .stream()
            .mapToDouble(x -> x)
            .sum();

        sink.addRow("Binary Sub-Types", "", "");
        modelValue.getSubTypeCounts()
            .forEach((i, v) -> {
                // E.g. a count of 30 out of a total of 120 passes 0.25 to formatPercent and prints
                // 30 as the total; each row's tooltip is that sub-type's description.
                String parentheses = String.format(" (%1s, total: %2d)", DateFormatter.formatPercent(v / total), v);
                sink.addRow(null, BinarySubType.name(i.byteValue()) + parentheses, BinarySubType.description(i.byteValue()));
            });
    }

    @Override
    public void visit(BooleanCounts modelValue) {
        sink.addRow("True", String.valueOf(modelValue.getTrueCount()), RowSink.TRUE_TOOLTIP);
        sink.addRow("False", String.valueOf(modelValue.getFalseCount()), RowSink.FALSE_TOOLTIP);
    }

    @Override
    public void visit(DateDistribution modelValue) {
        // Long date and time in English regardless of the default locale; a missing date is shown
        // as [Not Set].
        DateFormat dateInstance = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH);
        sink.addRow("Earliest Entry", modelValue.getOldestDate()
            .map(dateInstance::format)
            .orElse("[Not Set]"), "The earliest date value stored.");
        sink.addRow("Latest Entry", modelValue.getNewestDate()
            .map(dateInstance::format)
            .orElse("[Not Set]"), "The latest date value stored.");
    }

    @Override
    public void visitBuilder(StringStatistic modelValue) {
        // First adds the rows from the visit overload that accepts this statistic, then the
        // string-specific count of whitespace-only values.
        visit(modelValue);
        sink.addRow("Only white-space", String.valueOf(modelValue.getWhitespaceOnlyCount()), RowSink.WHITESPACE_TOOLTIP);
    }
}
