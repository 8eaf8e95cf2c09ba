package t3.eldanex.gui.aggregation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.bookmarks.BaseBookmarkStore;
import t3.eldanex.gui.bookmarks.BookmarkResult;
import t3.eldanex.gui.bookmarks.BookmarkSettings;
import app.utils.AppPaths;

public class BookmarkStore extends BaseBookmarkStore {

    /**
     * Volatile is needed for double-checked locking, so that other threads never see a partly
     * built instance.
     */
    private static volatile BookmarkStore instance;
    
    /**
     * This is reset on every load. fromMap is expected to increment it when it converts a blank
     * name, and the count marks the result as modified.
     */
    static int blankNameCount;

    private BookmarkStore() {
    }
    
    public static BookmarkStore getInstance() {
        if (instance == null) {
            synchronized (BookmarkStore.class) {
                if (instance == null) {
                    instance = new BookmarkStore();
                }
            }
        }
        return instance;
    }

    @Override
    protected BookmarkResult loadBookmarks() {
        // A null list means there is nothing to read, and an empty list is returned without being
        // marked modified.
        List objects = readEntries();

        if (objects == null) {
            return new BookmarkResult( new ArrayList<>(), false );
        }

        List<BookmarkEntry> bookmarks = new ArrayList<>();

        boolean modified = false;

        blankNameCount = 0;

        // Iterate through the options
        AtomicBoolean needSave = new AtomicBoolean(false);
        for ( Object object : objects) {

            // Turn the options into a BookmarkEntry
            Map map = (Map) object;
            // fromMap may set needSave when it changes an entry during parsing.
            BookmarkEntry entry = BookmarkEntry.fromMap(map, needSave);

            // Check Session is valid, if not then revert to the
            // default session.
            boolean validSession = true;
            UUID sessionId = entry.getSessionId();
            if (sessionId != null) {
                validSession = BookmarkSettings.SESSIONS.isValid(sessionId);
            }

            // If there is no Session or it is no longer valid
            // then replace with the default session
            if (sessionId == null || !validSession) {
                // A missing session is replaced silently. Only a session that is present but
                // invalid forces a save.
                if (!validSession) {
                    needSave.set(true);
                }
                entry.setSessionId( BookmarkSettings.getDefaultSessionId() );
            }

            // Collect the entry so it can be sorted after processing
            bookmarks.add(entry);
        }

        // Set if any of the bookmarks has no session
        boolean anyMissingSession = bookmarks.stream().anyMatch((b) -> b.getSession() == null);

        // Sort by name
        bookmarks = sortByName(bookmarks);

        // If something has been modified then let the caller know
        modified = blankNameCount > 0 || anyMissingSession || needSave.get();

        if (blankNameCount > 0) {
            Logger.warn( blankNameCount + " blank script bookmark name converted");
        }

        return new BookmarkResult( bookmarks, modified );
    }

    @Override
    protected Path getSettingsPath() {
        return AppPaths.settingsFile( "aggregation-bookmark.settings" );
    }
}
