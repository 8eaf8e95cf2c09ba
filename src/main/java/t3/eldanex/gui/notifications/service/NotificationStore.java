/*
 * Persists the ids, titles and messages of dismissed push notifications in a zip file holding one
 * XStream-serialised set. The lazily created singleton fixes the file path. loadNotifications
 * reads the set, and saveNotification reads the current set, adds one entry and rewrites the whole
 * file. Read problems end in an empty set rather than an exception, while a missing file gives
 * null.
 */
package t3.eldanex.gui.notifications.service;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.notifications.service.model.TableViewState;
import app.utils.AppPaths;
import app.utils.XmlSerializer;

public class NotificationStore
{
    private static NotificationStore instance;
    private final Path filePath;

    private NotificationStore()
    {
        this.filePath = AppPaths.resolve("notifications");
    }

    public static NotificationStore getInstance()
    {
        if (null == instance) {
            instance = new NotificationStore();
        }
        return instance;
    }

    public Path getFilePath()
    {
        return filePath;
    }

    public Set loadNotifications()
    {
        // Check if the notifications file exists
        if (null != filePath && !Files.exists(filePath)) {
            Logger.info("Notifications file does not exists: " + filePath);
            return null;
        }

        return readFromFile(filePath);
    }

    private Set readFromFile(Path filePath)
    {
        XStream xstream = XmlSerializer.create();
        Set previousNotificationSet = new HashSet<>();

        Logger.info("Reading previous push notifications started.");

        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream
                (Files.newInputStream(filePath)))) {
            ZipEntry entry = zis.getNextEntry();

            // Only the first entry is read, and it must be named "3t.notifications"; any other
            // name, no entry, or content that is not a Set gives an empty set.
            if (null != entry && "3t.notifications".equals(entry.getName())) {
                Object set = xstream.fromXML(zis);
                if (set instanceof Set) {
                    previousNotificationSet = (Set) set;
                }
                else {
                    return previousNotificationSet;
                }
            }
            else {
                return previousNotificationSet;
            }
        }
        catch (Exception e) {
            Logger.error("Reading previous push notifications failed: " + e);
            // A corrupt zip or XML is logged and read as empty, so the next save rewrites the file
            // with just the new entry.
            return new HashSet<>();
        }

        Logger.info("Reading previous push notifications completed.");
        return previousNotificationSet;
    }

    public void saveNotification(TableViewState notification)
    {
        if (null == notification || null == filePath) {
            return;
        }

        Set oldNotifications = new HashSet<>();

        // Read-modify-write: the whole earlier set is loaded so the rewrite keeps it, and a
        // missing file starts from an empty set.
        if (Files.exists(filePath)) {
            oldNotifications = readFromFile(filePath);
        }

        oldNotifications.add(notification);

        // newOutputStream creates or truncates the file, and closing the zip stream finishes the
        // entry and the archive; a failed write is only logged.
        try (ZipOutputStream zos = new ZipOutputStream
                (new BufferedOutputStream(Files.newOutputStream(filePath)))) {
            XStream xstream = XmlSerializer.create();
            zos.putNextEntry(new ZipEntry("3t.notifications"));
            xstream.toXML(oldNotifications, zos);
        }
        catch (Exception e) {
            Logger.error("Error while saving push notifications: " + e);
        }
    }
}
