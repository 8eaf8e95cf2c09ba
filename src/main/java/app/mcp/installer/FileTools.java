/*
 * Offers two static helpers for the installer. makeExecutable sets mode rwxr-xr-x on non-Windows
 * hosts, falls back to File.setExecutable, and logs failures instead of throwing.
 * deleteRecursively walks a tree with DeletingFileVisitor, which deletes each file as it is
 * visited and each directory after its contents.
 */
package app.mcp.installer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import org.pmw.tinylog.Logger;

/**
 * File system utilities for installation operations.
 */
public final class FileTools {

    private FileTools() {
        // utility class
    }

    /**
     * Sets the executable bit on a file. Uses POSIX permissions where available,
     * falling back to {@link File#setExecutable}.
     */
    public static void makeExecutable(Path path) {
        try {
            if (path == null) {
                return;
            }
            if (!Files.exists(path)) {
                return;
            }
            File f = path.toFile();
            if (Platform2.isWindows()) {
                f.setExecutable(true);
            } else {
                try {
                    Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rwxr-xr-x");
                    Files.setPosixFilePermissions(path, perms);
                } catch (Exception ignore) {
                    try {
                        // First tries to grant execute to all users; if that returns false, it
                        // retries for the owner only.
                        boolean ok = f.setExecutable(true, false);
                        if (!ok) {
                            f.setExecutable(true);
                        }
                    } catch (SecurityException se) {
                        Logger.warn("[MCPInstallerSupport] Could not set executable flag for "
                                + path + ": " + se.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("[MCPInstallerSupport] Could not set executable flag for "
                    + path + ": " + e.getMessage());
        }
    }

    /**
     * Deletes a directory and all its contents recursively.
     */
    public static void deleteRecursively(Path root) throws IOException {
        // A missing root is a no-op, so cleanup can pass a directory that was never created.
        if (root == null || !Files.exists(root)) {
            return;
        }
        // A walk error is rethrown and stops the walk, leaving some entries undeleted.
        Files.walkFileTree(root, new DeletingFileVisitor());
    }

}
