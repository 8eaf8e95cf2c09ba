package t3.eldanex.gui.notifications.service;

import java.util.TimerTask;

import org.pmw.tinylog.Logger;

/**
 * Runs on the timer's daemon thread; only the fetch happens here, and display is posted to the UI
 * thread.
 */
class NotificationPollTask extends TimerTask
{
    final NotificationFetcher fetcher;

    NotificationPollTask(NotificationFetcher fetcher)
    {
        super();
        this.fetcher = fetcher;
    }

    @Override
    public void run()
    {
        // prefetch messages from previous sessions
        if (null == NotificationService.storedNotifications) {
            NotificationService.storedNotifications = NotificationStore.getInstance().
                    loadNotifications();
        }

        // ask the server for new push notifications
        // and show them only if server and client prerequisites are ok
        NotificationService.showNotifications(NotificationService.
                filterNotifications(fetcher.fetchNotifications()));
        // Logged on every poll, not only the first.
        Logger.info("Started push notification service.");
    }
}
