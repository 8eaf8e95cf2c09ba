/*
 * Holds one entry per CSV column in parallel lists and arrays indexed by column position. The
 * constructor fills them from the task's saved choices, and rows() hands out one RowHandle per
 * index.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.List;

import app.utils.export.ExportDataType;

/**
 * The columns of a CSV file as the import reads them, stored column-wise: the column's name in
 * the file, the field it becomes, the type its values are read as (null: numbers detected) and
 * whether it is left out. {@link RowHandle} views one column.
 */
class CsvColumnTable {

	final List<String> labels = new ArrayList<>();

	final List<String> texts = new ArrayList<>();

	ExportDataType[] dataTypes = new ExportDataType[0];

	boolean[] disabled = new boolean[0];

	/** Columns named as in the file, with the field names, types and left-out columns chosen. */
	CsvColumnTable(List<String> names, List<String> fieldNames, List<ExportDataType> types, List<Integer> skipped) {
		labels.addAll(names);
		dataTypes = new ExportDataType[names.size()];
		disabled = new boolean[names.size()];
		for (int i = 0; i < names.size(); i++) {
			// The choice lists may be shorter than the names, and missing entries count as
			// unchosen. For example, names [a, b, c], field names [null, "x"], no types and
			// skipped [2] give texts [a, x, c], all types null, and only column 2 disabled.
			String chosen = i < fieldNames.size() ? fieldNames.get(i) : null;
			texts.add(chosen == null || chosen.isBlank() ? names.get(i) : chosen);
			dataTypes[i] = i < types.size() ? types.get(i) : null;
			disabled[i] = skipped.contains(i);
		}
	}

	List<RowHandle> rows() {
		List<RowHandle> rows = new ArrayList<>();
		for (int i = 0; i < labels.size(); i++) {
			rows.add(new RowHandle(this, i));
		}
		return rows;
	}
}
