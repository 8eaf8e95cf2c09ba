package app.utils.connman;

import org.pmw.tinylog.Logger;

/**
 * Base class for versioned connection files; parses the file version number.
 */
public abstract class VersionedFile {

    final FileStore store;
    protected int fileVersion;    //1, 2, .. etc

    /**
     * Versions "1.0.0" and "1.0.1" and any non-numeric string all become 0; numeric strings are
     * parsed, e.g. "3" becomes 3.
     */
    public VersionedFile(final FileStore store, final String fileVersion) {
        this.store = store;

        int fileVer = 0;
        if (!fileVersion.equals("1.0.0") && !fileVersion.equals("1.0.1")) {
            // nothing to do for these versions
            try {
                fileVer = Integer.parseInt(fileVersion);
            } catch (final NumberFormatException ex) {
                Logger.error(ex, "Failed to convert the file version to an Integer");
            }
        }

        this.fileVersion = fileVer;
    }

    public abstract ConnectionHandle createRecord();

    public void afterLoad() {}
}
