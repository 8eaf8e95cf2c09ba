/*
 * Timer task that, when it fires on the timer thread, queues the owner's close on the SWT UI
 * thread through asyncExec.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class AsyncCloseTask extends TimerTask
{
	final ToastNotificationDialog owner;

	AsyncCloseTask(ToastNotificationDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		Display.getDefault().asyncExec(owner::close);
	}
}
