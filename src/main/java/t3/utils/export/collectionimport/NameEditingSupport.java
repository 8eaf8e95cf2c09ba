/*
 * Lets the user edit a PopupHolder's name in the model's viewer. Input is turned into a string
 * with DateFormatter.asString and trimmed, and blank input restores the default name. The model's
 * listeners are told before the row is redrawn.
 */
package t3.utils.export.collectionimport;

import app.utils.DateFormatter;
import t3.utils.swt.ValueEditingSupport;

public class NameEditingSupport extends ValueEditingSupport
{
	final TableEditor model;
	
	
	public NameEditingSupport(TableEditor model)
	{
		super(model.viewer);
		
		this.model = model;
	}
	
	
	@Override
	protected void setValue(Object element, Object input)
	{
		String name = DateFormatter.asString(input).trim();
		PopupHolder holder = (PopupHolder)element;
		
		if(!name.isEmpty())
		{
			holder.setName(name);
		}
		else
		{
			holder.setName(holder.getDefaultName());
		}
		
		model.listeners.forEach(t -> t.nodeDataChanged(holder));
		model.viewer.update(element, null);
	}
	
	@Override
	protected Object getValue(Object element)
	{
		return ((PopupHolder)element).getName();
	}
}
