/*
 * Runs the push notification cycle: start loads the record of notifications already shown, then
 * schedules a NotificationPollTask that fetches, filters by eligibility and shows new ones.
 * storedNotifications is state shared between the poll thread and the UI callbacks. isAlreadyShown
 * reads it, and each dismissal replaces it, so a notification that has been saved is not shown
 * again. It is null while no store file exists, and then everything eligible is shown.
 */
package t3.eldanex.gui.notifications.service;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.common.http.HttpRequestFactory;
import t3.eldanex.gui.notifications.service.model.PanelHost;
import t3.eldanex.gui.notifications.service.model.TableViewState;
import app.utils.Edition;
import app.utils.FeatureFlags2;
import t3.utils.connman.model.ConnectionInfo;
import t3.utils.store.state.SessionState;
import t3.utils.swt.SwtUtils;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationMessage;
import t3.utils.gui.dialogs.notifications.NotificationStyle;

public class NotificationService
{
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, one poll every 20 minutes.
     */
    public final static int POLL_INTERVAL_MS = 20 * 60 * 1000;
    static Set storedNotifications = null;

    public static void start()
    {
        NotificationFetcher fetcher =
                new NotificationFetcher(HttpRequestFactory.getInstance());

        // Poll the notification service repeatedly at a fixed rate
        Timer pollTimer = new Timer("Push notification manager", true);
        // Loaded before scheduling so the first poll, which runs at once, already sees the record
        // from earlier sessions.
        storedNotifications = NotificationStore.getInstance().loadNotifications();
        Logger.info("Starting push notification service.");
        // A delay of 0 runs the first poll immediately on the daemon timer thread; the fixed rate
        // keeps later polls aligned to the start time.
        pollTimer.scheduleAtFixedRate(new NotificationPollTask(fetcher), 0, (long) POLL_INTERVAL_MS);
    }

    /**
     * Reads the edition, connection info and session state once, then keeps each item whose
     * isEligible accepts them; toList yields an unmodifiable list.
     */
    public static List filterNotifications(List input)
    {
        Edition appEdition = FeatureFlags2.getInstance().getEdition();
        ConnectionInfo connectionInfo = FeatureFlags2.getConnectionInfo();
        boolean wizardOpen = SessionState.getInstance().isActive();

        return ((List<PanelHost>) input).stream().filter(e -> e.isEligible(connectionInfo, appEdition, wizardOpen)).
                toList();
    }

    static void showNotifications(List notifications)
    {
        // The loop runs inside SwtUtils.runAsync rather than on the polling thread itself.
        SwtUtils.runAsync(
                () -> {
                    for (PanelHost notification : (List<PanelHost>) notifications) {
                        // Items found in the stored record are skipped. Others are passed to
                        // NotificationManager on every poll until the dismiss callback has saved
                        // them.
                        if(!isAlreadyShown(notification.getId())) {
                            NotificationMessage message = new NotificationMessage(NotificationStyle.PUSH_NOTIFICATION, notification.getTitle(),
                                    notification.getMessage(), "", () -> {});
                            // The callback (run when the user dismisses it) saves the notification
                            // so it counts as shown in later checks, this session's too.
                            NotificationManager.INSTANCE.show(message, notification.getId(), () -> {
                                TableViewState notificationDto = new TableViewState();
                                notificationDto.setId(notification.getId().toString());
                                notificationDto.setMessage(notification.getMessage());
                                notificationDto.setTitle(notification.getTitle());
                                NotificationStore.getInstance().saveNotification(notificationDto);
                                // Reloading from disk rather than adding in memory keeps the
                                // shared set equal to what was written, and turns a null set into
                                // a real one after the first save.
                                storedNotifications = NotificationStore.getInstance().loadNotifications();
                            });
                        }
                    }
                });
    }

    /**
     * A null id or no record counts as not shown; otherwise a linear scan compares each stored
     * string id with the UUID's string form.
     */
    private static boolean isAlreadyShown(UUID notificationId)
    {
        if (null == notificationId || null == storedNotifications) {
            return false;
        }

        for (TableViewState notification: (Set<TableViewState>) storedNotifications) {
            if (notification.getId().equals(notificationId.toString())) {
                return true;
            }
        }

        return false;
    }
}
