/*
 * Timer task that hands the owner toast's close to SwtUtils.runOnUiThread when the timer fires.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.TimerTask;

import t3.utils.swt.SwtUtils;

class DelayedCloseTask extends TimerTask
{
	final ToastNotificationDialog owner;

	DelayedCloseTask(ToastNotificationDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		SwtUtils.runOnUiThread(owner::close);
	}
}
