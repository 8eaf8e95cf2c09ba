package app.utils;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;

import org.apache.commons.lang3.StringUtils;

/**
 * File system helpers: overwriting file contents with random data, sanitizing file names and
 * creating directories
 *
 */

public class SafeFiles {
    
    /**
     * Overwrite the contents of the selected channel with random data, in three passes
     * 
     * @param channel
     * @return success
     */
    public static boolean wipeChannel(FileChannel channel) {
        try {
            // Three full passes; each pass rewinds to the start and overwrites the whole current
            // size again.
            for (int pass = 0; pass <= 2; pass++) {
                channel.position(0L);
                SecureRandom sr = new SecureRandom();
                long fileSize = channel.size();
                byte[] data = new byte[64];
                // Writes whole 64-byte blocks, so the last block can run past the end. A 100-byte
                // file gets 128 bytes and grows by 28.
                for (long written = 0; written < fileSize; written += data.length) {
                    sr.nextBytes(data);
                    channel.write(ByteBuffer.wrap(data));
                }
            }
            // Any IOException from any pass ends the wipe and reports false, even after earlier
            // passes wrote data.
            return true; // success!
        } catch (IOException e1) {
            return false; // failed!
        }
    }

    /**
     * Securely clear the contents of the selected file
     * 
     * @param fileNameUtf8 Full path of file to clear
     * @return success
     */
    public static boolean wipeFile(Path fileNameUtf8) {
        try {
            FileChannel f =
                    FileChannel.open(fileNameUtf8, StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.SYNC);
            boolean success = wipeChannel(f);
            // If the wipe fails, the channel is still closed here. An exception from close itself
            // also yields false.
            f.close();
            // we return the state of the operation from above
            return success;
        } catch (IOException e) {
            return false; // unable to open file for writing
        }
    }

    /**
     * Compared case-insensitively, both as the whole name and as a prefix followed by a dot, like
     * "con.txt".
     */
    private static final String[] RESERVED_NAMES =
            new String[] {"CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8",
                    "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"};

    /**
     * On Windows, Mac and Linux some file name are either invalid, or forbidden.
     */
    public static String sanitizeFileName(String unsanitized) {
        String fileName = Strings.nullToEmpty(unsanitized);

        // This will disallow files with Windows reserved
        // names and illegal characters
        if (Platform2.isWindows()) {
            // Remove all illegal characters from the string.
            final String pattern = "[<>\"\\\\|?*]"; // : and / are handled below
            // Runs before the trailing trim, so a replaced character at the end stays as "_" and
            // is not removed.
            fileName = fileName.replaceAll(pattern, "_");
            // Remove all trailing periods and spaces
            while (fileName.endsWith(".") || fileName.endsWith(" ")) {
                // A name made only of dots and spaces ends up empty here, and is then turned into
                // "_" below.
                fileName = fileName.substring(0, fileName.length() - 1);
            }

            // Check if the filename is a Windows reserved name.
            // Prepend the filename with an underscore if it is.
            for (String reserved : RESERVED_NAMES) {
                // Only the first matching reserved name prefixes one underscore. "nul.log" becomes
                // "_nul.log".
                if (fileName.equalsIgnoreCase(reserved) || StringUtils.startsWithIgnoreCase(fileName, reserved + ".")) {
                    fileName = "_" + fileName;
                    break;
                }
            }
        }

        // Replace colons
        if (Platform2.isWindows() || Platform2.isMac()) {
            fileName = fileName.replace(":", "_");
        }

        // Replace slashes
        if (Platform2.isWindows() || Platform2.isLinux()) {
            fileName = fileName.replace("/", "_");
        }

        // An empty name is not a valid file name
        if (fileName.isEmpty()) {
            // Null input also ends here, because nullToEmpty turned it into "".
            fileName = "_";
        }

        return fileName;
    }

    public static void ensureDirectory(File folder) throws IOException {
        // An existing directory is a no-op. A plain file at that path is an error, not replaced.
        if (!folder.isDirectory()) {
            if (folder.exists()) {
                throw new IOException(String.format("%s exists but is not a directory", folder.getPath()));
            }
            Files.createDirectories(folder.toPath());
        }
    }

}
