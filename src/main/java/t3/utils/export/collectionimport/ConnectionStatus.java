/*
 * Supplies the texts for a connection field from a JsonImportContent's current connection. With no
 * connection it gives an empty label, a null name and a prompt placeholder; with one it gives the
 * first option set's label, the connection's name and a null placeholder.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.export.LabelSource;
import t3.utils.export.operations.CopyOperation;

class ConnectionStatus implements LabelSource
{
	final JsonImportContent tab;
	
	
	ConnectionStatus(JsonImportContent tab)
	{
		this.tab = tab;
	}
	
	
	@Override
	public String getLabel()
	{
		if(tab.connection == null) return "";
		
		List<CopyOperation> list = tab.getOptionSets();
		
		if(list.isEmpty()) return "";
		
		return list.get(0).getLabel();
	}
	
	@Override
	public String getConnectionName()
	{
		if(tab.connection != null)
		{
			return tab.connection.getInfo().getName();
		}
		
		return null;
	}
	
	@Override
	public String getPlaceholder()
	{
		if(tab.connection == null)
		{
			return "Select target connection";
		}
		
		return null;
	}
	
	@Override
	public boolean isLocked()
	{
		if(tab.connection != null)
		{
			// Locked only when the read-only lock feature is enabled and the connection is also
			// marked read-only.
			return FeatureFlags2.hasFeature(Feature.READ_ONLY_LOCK) && tab.connection.getInfo().isReadOnly();
		}
		
		return false;
	}
}
