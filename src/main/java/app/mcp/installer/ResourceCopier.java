package app.mcp.installer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies classpath resources to the filesystem.
 * <p>
 * Handles resource lookup with fallback strategies and creates parent
 * directories as needed.
 * </p>
 */
public final class ResourceCopier {
    private ResourceCopier() {
        // utility class
    }

    /**
     * Copies a resource from the classpath to the filesystem.
     *
     * @param targetDir    directory to write the file to (created if needed)
     * @param resourcePath classpath resource path to copy
     * @param targetName   target filename
     * @throws IOException if the directory cannot be created or the resource cannot be found or copied
     */
    static void copyResource(Path targetDir, String resourcePath, String targetName) throws IOException {
        try {
            Files.createDirectories(targetDir);
        } catch (IOException e) {
            // Wrapped to name the directory in the message while keeping the cause.
            throw new IOException("Failed to create destination directory " + targetDir + ": " + e.getMessage(), e);
        }

        // The stream is opened here and closed by the try-with-resources below.
        InputStream in = findResource(resourcePath);
        if (in == null) {
            throw new IOException("Resource not found in classpath: " + resourcePath);
        }

        Path target = targetDir.resolve(targetName);
        try (InputStream resourceStream = in) {
            // Overwrites earlier copies, so repeated installs replace stale files.
            Files.copy(resourceStream, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IOException("Failed to copy resource " + resourcePath + " -> " + target + ": " + e.getMessage(), e);
        }
    }

    private static InputStream findResource(String resourcePath) {
        if (resourcePath == null) {
            return null;
        }
        // A leading slash is dropped because ClassLoader lookups take names without one.
        String normalized = resourcePath.startsWith("/")
                ? resourcePath.substring(1)
                : resourcePath;

        List<String> candidates = new ArrayList<>();
        candidates.add(normalized);

        // Candidates are tried in order: the path as given, the path under "t3/", then the bare
        // file name.
        if (!normalized.startsWith("t3/")) {
            candidates.add("t3/" + normalized);
        }

        int lastSlash = normalized.lastIndexOf('/');
        String fileNameOnly = lastSlash >= 0 ? normalized.substring(lastSlash + 1) : normalized;
        // Last resort; any resource with the same file name at the classpath root matches, e.g.
        // "a/b/run.sh" tries "run.sh".
        candidates.add(fileNameOnly);

        for (String candidate : candidates) {
            InputStream stream = openClasspathResource(candidate);
            if (stream != null) {
                return stream;
            }
        }
        return null;
    }

    private static InputStream openClasspathResource(String name) {
        InputStream stream = McpBundleInstaller.class.getClassLoader().getResourceAsStream(name);
        if (stream != null) {
            return stream;
        }
        // Class-relative lookup needs the leading slash to be absolute.
        return McpBundleInstaller.class.getResourceAsStream("/" + name);
    }

}
