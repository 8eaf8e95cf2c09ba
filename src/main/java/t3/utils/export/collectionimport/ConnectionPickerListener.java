/*
 * Connects picker callbacks to a ConnectionOwner: selecting opens the application-wide connection
 * picker and applies what it returns, and clearing only tells the owner that the source connection
 * changed.
 */
package t3.utils.export.collectionimport;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.utils.export.ui.PickerCallback;

class ConnectionPickerListener implements PickerCallback
{
	final ConnectionOwner owner;
	
	
	ConnectionPickerListener(ConnectionOwner owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void onConnectionSelected()
	{
		Connection2 connection = AppWindow.getInstance().getConnectionPicker().pick(false);
		
		// A null result from the picker leaves the owner unchanged.
		if(connection != null)
		{
			owner.applyConnection(connection);
		}
	}
	
	@Override
	public void onConnectionCleared()
	{
		owner.onSourceConnectionChanged();
	}
}
