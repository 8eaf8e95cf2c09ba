/*
 * Renders RowHandle rows in a JFace column. The text comes from the handle, and disabled rows use
 * the owner's disabledColor instead of the default foreground.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.graphics.Color;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ItemLabelProvider extends ColumnLabelProvider
{
	final CsvImportTab owner;
	
	
	ItemLabelProvider(CsvImportTab owner)
	{
		this.owner = owner;
	}
	
	
	public String getItemText(RowHandle item)
	{
		return item.getText();
	}
	
	public Color getItemForeground(RowHandle item)
	{
		Color color = super.getForeground(item);
		
		if(!item.isEnabled())
		{
			color = owner.disabledColor;
		}
		
		return color;
	}
	
	
	/**
	 * Both overrides cast the element, so the viewer must hold only RowHandle instances.
	 */
	@Override
	public Color getForeground(Object element)
	{
		return getItemForeground((RowHandle)element);
	}
	
	@Override
	public String getText(Object o)
	{
		return getItemText((RowHandle)o);
	}
}
