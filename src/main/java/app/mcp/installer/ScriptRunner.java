package app.mcp.installer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Executes installation and validation scripts with platform-appropriate handling.
 * <p>
 * Runs scripts with logging, timeout enforcement, and error handling.
 * Output is streamed to the application logger in real-time.
 * </p>
 */
public class ScriptRunner {
    /**
     * Upper bound per script; exceeding it kills the process.
     */
    public static final int TIMEOUT_MINUTES = 20;

    /**
     * Executes a script with the given common settings path as an argument.
     *
     * @param script script file to execute
     * @param settingsPath path to common settings directory
     * @return the script's exit code
     * @throws IOException if script execution fails or times out
     * @throws InterruptedException if waiting for completion is interrupted
     * @throws IllegalArgumentException if script is null
     */
    public static int runScript(File script, String settingsPath) throws IOException, InterruptedException {
        if (script == null) {
            throw new IllegalArgumentException("script must not be null");
        }

        ScriptProcessFactory factory = Platform2.isWindows()
                ? ScriptProcessFactory.WINDOWS
                : ScriptProcessFactory.UNIX;

        ProcessBuilder pb = factory.getBuilder(script, settingsPath);

        // Scripts run from their own directory so relative paths beside them resolve.
        File workingDir = script.getParentFile();
        if (workingDir == null || !workingDir.exists()) {
            workingDir = new File(System.getProperty("user.dir"));
        }
        pb.directory(workingDir);
        // stderr is merged into stdout so one pump thread drains both and the process cannot block
        // on a full pipe.
        pb.redirectErrorStream(true);

        Process process = pb.start();

        ProcessOutputPumper pump = new ProcessOutputPumper(process.getInputStream());
        // Started before waitFor so output is consumed while the script runs.
        pump.start();

        if (!process.waitFor(TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
            // Forcible kill closes the pipe, letting the pump reach EOF so join returns.
            process.destroyForcibly();
            pump.join();
            throw new IOException("Timeout waiting for script");
        }

        int exitCode = process.exitValue();
        // Joined so all output is logged before the exit code is returned.
        pump.join();
        return exitCode;
    }

}
