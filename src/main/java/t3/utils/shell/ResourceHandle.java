/*
 * Declares a single close operation that may throw IOException.
 */
package t3.utils.shell;

import java.io.IOException;

public interface ResourceHandle {
    void close() throws IOException;
}
