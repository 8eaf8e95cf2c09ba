/*
 * Turns analysis results into rows through the single abstract addRow. Field rows cover a field,
 * type rows cover one of its types, and detailed rows add what a StatsRowVisitor reports; min, max
 * and average rows come from a statistic. Shares are taken against the sum of all types' sample
 * counts.
 */
package field.inspector.view;

import app.utils.DateFormatter;
import t3.j.model.DocumentStatistic;
import t3.j.model.StringStatistic;
import t3.schemaexplorer.model.DataField;
import t3.schemaexplorer.model.DataTable;
import t3.schemaexplorer.model.FieldValue;

/**
 * Turns a field or a field type into statistic rows (key, value, tooltip); subclasses show or
 * collect the rows.
 */
abstract class RowSink {
    static final String TRUE_TOOLTIP = "How many of the values were true.";
    static final String FALSE_TOOLTIP = "How many of the values were false.";
    static final String WHITESPACE_TOOLTIP = "How many of the strings held nothing but white space.";

    protected abstract void addRow(String key, String value, String tooltip);

    /** The field's presence, value count and each type with its share. */
    void addFieldRows(FieldValue value, DataTable table) {
        addRow("Documents Analysed", String.valueOf(table.getDocsAnalyzed()), "How many documents the analysis read.");
        addRow("Presence", DateFormatter.formatPercent(value.getPresence()), "The share of the parent values in which the field was present.");
        // The values count is the sum over the types, so the type shares below add up to the
        // whole.
        long total = value.getTypes().stream().mapToLong(DataField::getSampleCount).sum();
        addRow("Values", String.valueOf(total), "How many values the field had.");
        addRow("Types", "", "");
        // Rows with a null key and tooltip list the types under the Types header; counts 30 and 10
        // give shares of 0.75 and 0.25 of 40, formatted by formatPercent.
        value.getTypes().forEach(t -> addRow(null, t.getType() + " (" + share(t.getSampleCount(), total) + ", total: " + t.getSampleCount() + ")", null));
    }

    /** The type's count and share of the field's values. */
    void addTypeRows(DataField field, FieldValue value) {
        long total = value.getTypes().stream().mapToLong(DataField::getSampleCount).sum();
        addRow("Type", field.getType().toString(), null);
        addRow("Values", String.valueOf(field.getSampleCount()), "How many values had this type.");
        addRow("Share", share(field.getSampleCount(), total), "The share of the field's values that had this type.");
    }

    /** The type rows, then the rows of each of the type's statistics. */
    void addDetailedRows(DataField field, FieldValue value) {
        addTypeRows(field, value);
        // The visitor gets this sink, so its rows follow the type rows.
        field.accept(new StatsRowVisitor(this, field));
    }

    /** Minimum, maximum and average of the numbers (of the lengths, for strings). */
    void addModelFieldRows(DataField field, DocumentStatistic stat) {
        String what = stat instanceof StringStatistic ? " Length" : "";
        // Nothing is added when the statistic counted no values.
        if (stat.getCount() == 0) return;
        addRow("Minimum" + what, format(stat.getMin()), null);
        addRow("Maximum" + what, format(stat.getMax()), null);
        addRow("Average" + what, format(stat.getAverage()), null);
    }

    private static String format(double d) {
        // Whole numbers below 1e15 print without decimals, so 42.0 gives 42. Others get three
        // decimals, so 2.5 gives 2.500, with the default locale's separator. NaN and infinities
        // print as their names.
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.format("%.3f", d);
    }

    private static String share(long count, long total) {
        // A zero total gives a share of 0 instead of dividing 0 by 0.
        return DateFormatter.formatPercent(total == 0 ? 0 : (double) count / total);
    }
}
