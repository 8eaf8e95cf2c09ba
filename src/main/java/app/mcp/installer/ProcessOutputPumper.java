package app.mcp.installer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.pmw.tinylog.Logger;

/**
 * Pumps stdout/stderr output from a subprocess to the logger.
 * <p>
 * Reads the process output stream in a daemon thread and logs each line
 * at INFO level for visibility during script execution.
 * </p>
 */
class ProcessOutputPumper extends Thread {
    private final InputStream stream;

    /**
     * Creates a pump for the given process output stream.
     *
     * @param is output stream to read from
     */
    ProcessOutputPumper(InputStream is) {
        this.stream = is;
        // Daemon so a stuck read cannot keep the JVM alive at shutdown.
        setDaemon(true);
    }

    /**
     * Reads and logs lines from the stream until EOF.
     */
    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            // Ends at EOF, which comes when the process exits or is destroyed.
            while ((line = reader.readLine()) != null) {
                Logger.info(line);
            }
        } catch (IOException e) {
            Logger.error(e, "Error reading subprocess stream: {}", e.getMessage());
        }
    }
}
