/*
 * Views one column of a CsvColumnTable by its index. It reads the table's label and reads and
 * writes its text, data type and disabled flag in place, so every change lands in the shared
 * table.
 */
package t3.utils.export.collectionimport;

import app.utils.export.ExportDataType;

public class RowHandle
{
	private final int index;
	final CsvColumnTable table;
	
	
	RowHandle(CsvColumnTable table, int index)
	{
		this.table = table;
		this.index = index;
	}
	
	
	int getIndex()
	{
		return index;
	}
	
	CsvColumnTable getTable()
	{
		return table;
	}
	
	
	public String getLabel()
	{
		return table.labels.get(index);
	}
	
	
	ExportDataType getSource()
	{
		return table.dataTypes[index];
	}
	
	void setSource(ExportDataType source)
	{
		table.dataTypes[index] = source;
	}
	
	
	boolean isEnabled()
	{
		// The table stores the inverse flag, so both accessors negate it.
		return !table.disabled[index];
	}
	
	void setEnabled(boolean enabled)
	{
		table.disabled[index] = !enabled;
	}
	
	
	public String getText()
	{
		return table.texts.get(index);
	}
	
	public void setText(String str)
	{
		table.texts.set(index, str);
	}
}
