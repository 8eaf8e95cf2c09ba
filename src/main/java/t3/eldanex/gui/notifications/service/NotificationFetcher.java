/*
 * Fetches push notifications over HTTP from the configured service and turns the JSON reply into a
 * list. fetchNotifications never throws: any failure is logged and yields an empty list, so a poll
 * simply finds nothing.
 */
package t3.eldanex.gui.notifications.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.common.http.HttpRequestFactory;
import t3.common.http.HttpResponse;
import app.utils.ConnectionTree;
import t3.eldanex.gui.notifications.PushNotificationsConfig;
import t3.eldanex.gui.notifications.service.model.NotificationsResponse;

public class NotificationFetcher
{
    private static final PushNotificationsConfig CONFIG = PushNotificationsConfig.INSTANCE;
    /**
     * Read once at class load from PushNotificationsConfig, so a later change to the system
     * property is not seen.
     */
    public static final String PUSH_API_URL = CONFIG.getPushNotificationsApiUrl();
    private final HttpRequestFactory client;

    public NotificationFetcher(HttpRequestFactory client)
    {
        this.client = client;
    }

    public List fetchNotifications()
    {
        try {
            URI uri = new URI(PUSH_API_URL + "/notifications");
            HttpResponse result = client.request(uri).execute();

            // A non-200 reply is thrown with its body as the message, then caught below and
            // logged.
            if (result.getStatusCode() != 200) {
                throw new RuntimeException(result.getBody());
            }

            return parseNotifications(result.getBody());
        }
        catch (Exception e) {
            Logger.error("Exception while fetching notification message: " + e, e);
            return Collections.emptyList();
        }
    }

    /**
     * Unlike fetchNotifications, this method throws: an error object in the parsed reply becomes a
     * RuntimeException carrying its message.
     */
    public List parseNotifications(String json) throws JsonProcessingException
    {
        NotificationsResponse response = ConnectionTree.parse(json);
        if (response.getError() != null) {
            throw new RuntimeException("API error: " + response.getError().getMessage());
        }

        return response.getData();
    }
}
