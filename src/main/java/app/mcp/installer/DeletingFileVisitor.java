package app.mcp.installer;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * File visitor that recursively deletes files and directories.
 * <p>
 * Used with {@link Files#walkFileTree} to recursively delete directory
 * trees. Errors reported while walking a directory are rethrown.
 * </p>
 */
class DeletingFileVisitor extends SimpleFileVisitor {
    /**
     * Deletes a file encountered during traversal.
     *
     * @param file file to delete
     * @param attrs file attributes (unused)
     * @return CONTINUE to keep walking
     * @throws IOException if deletion fails
     */
    public FileVisitResult deleteFile(Path file, BasicFileAttributes attrs) throws IOException {
        // Tolerates a file vanishing between being listed and being deleted.
        Files.deleteIfExists(file);
        return FileVisitResult.CONTINUE;
    }

    /**
     * Rethrows an error from walking the directory; otherwise deletes it.
     *
     * @param file  the directory that was walked
     * @param exc the IOException that occurred, or null
     * @return CONTINUE to keep walking
     * @throws IOException if an error occurred during the walk or deletion fails
     */
    public FileVisitResult handleVisitError(Path file, IOException exc) throws IOException {
        // A listing error aborts the whole delete rather than leaving a half-deleted tree
        // silently.
        if (exc != null) {
            throw exc;
        }
        // Runs after the children are gone, so the directory is empty by now.
        Files.deleteIfExists(file);
        return FileVisitResult.CONTINUE;
    }

    /**
     * Deletes directory after walking its contents.
     *
     * @param dir directory to delete
     * @param exc exception from walking the directory (null on success)
     * @return CONTINUE to keep walking
     * @throws IOException if deletion fails
     */
    @Override
    public FileVisitResult postVisitDirectory(Object dir, IOException exc) throws IOException {
        // Raw SimpleFileVisitor takes Object parameters, hence the casts; the walk only passes
        // Path values.
        return handleVisitError((Path) dir, exc);
    }

    /**
     * Deletes a file encountered during traversal.
     *
     * @param file  file to delete
     * @param attrs file attributes (unused)
     * @return CONTINUE to keep walking
     * @throws IOException if deletion fails
     */
    @Override
    public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
        // Deleting in visitFile and postVisitDirectory gives the children-before-parent order a
        // non-empty directory needs.
        return deleteFile((Path) file, attrs);
    }
}
