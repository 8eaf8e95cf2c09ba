/*
 * Reads a classpath resource fully into a UTF-8 string, failing with a FileNotFoundException
 * naming the path when the resource is absent.
 */
package t3.common.oidc.server;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResourceLoader {

    public static String readResource(String resourcePath) throws IOException {
        // First try the context classloader
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        // If there is none, fall back to the current class's classloader
        if (classLoader == null) {
            classLoader = ResourceLoader.class.getClassLoader();
        }

        // ClassLoader lookups take paths without a leading slash; try-with-resources closes the
        // stream on both success and error.
        try (InputStream inputStream = classLoader.getResourceAsStream(resourcePath)) {
            if (inputStream == null) {
                throw new FileNotFoundException(resourcePath);
            }
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
