/*
 * Drives the legacy mongo executable for a connection. configureShell opens SSH tunnels if
 * enabled, sends a connect script, and then sends read preference, write concern and
 * authentication commands. It calls initializeShell on every path and also runs exit when the
 * connection or authentication fails. executeRaw reads the process output for one command until
 * its marker line, dropping known harmless warnings. The tunnel list, running flag, output reader
 * and shell status it relies on are inherited from AbstractShell.
 */
package t3.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.connman.ProgressMonitor;
import app.utils.connman.ReadPreferenceMode;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.utils.ssh.SshTunnelManager;
import t3.utils.ssh.TunnelException;
import t3.utils.connman.options.ReadPreferences;
import t3.process.ShellProcessFactory;
import t3.utils.text.escape.JsEscaper;

public class MongoShell extends AbstractShell {
    /**
     * Whole lines matched exactly; such a line is logged at debug level and left out of results,
     * while a line with any extra text is kept.
     */
    private static final Set<String> ignoredWarnings = Set.of(
            "Cannot use 'commands' readMode, degrading to 'legacy' mode",
            "WARNING: No implicit session: Logical Sessions are only supported on server versions 3.6 and greater.");

    /**
     * All arguments are passed unchanged to AbstractShell.
     */
    public MongoShell(Connection2 connection, String defaultDatabase,
                      Runnable onAppExit, ShellProcessFactory processFactory,
                      Supplier writeConcernW) {
        super(connection, defaultDatabase, onAppExit, processFactory, writeConcernW);
    }

    /**
     * Executable name for the shell
     */
    @Override
    protected String getExecutableName() {
        return "mongo";
    }

    @Override
    protected String getMegaUtilsResource() {
        return "mega_shell_utils.js";
    }

    @Override
    protected void loadShellExtensions() {
    }

    /**
     * Connects the shell to the target servers, setting up SSH tunnels, read preference, write concern and
     * authentication as configured.
     *
     * @param connectionInfo   connection
     * @param shellInputInfo   database to use, "test" if blank
     * @param serverAddresses  server addresses
     * @param outputBuffer     output gatherer
     * @param progressListener progress tracker
     * @throws TunnelException in case of an exception setting up the tunnels
     */
    @Override
    protected void configureShell(Connection2 connectionInfo,
                                  String shellInputInfo,
                                  List<ServerAddress> serverAddresses,
                                  ShellOutputBuffer outputBuffer,
                                  ProgressMonitor progressListener) throws TunnelException {
        // The progress task opened here ends right after the connect check, before the separate
        // authentication task begins.
        String connectLabel = "Connecting shell to \"" + connectionInfo.getName() + "\"";
        progressListener.beginTask(connectLabel);

        final ConnectionInfo ci = connectionInfo.getConnectionInfo();
        // With SSH, each server gets its own local tunnel, and the connect string then targets
        // those local ends instead of the real hosts.
        if (ci.isSshTunnelEnabled()) {
            // If any earlier tunnel has died, all earlier tunnels are closed before the list is
            // replaced below.
            if (sshTunnels != null) {
                if (sshTunnels.stream().anyMatch(sshTunnel -> !sshTunnel.isAlive())) {
                    closeTunnels();
                }
            }
            sshTunnels = serverAddresses
                    .stream()
                    .map(serverAddress -> {
                        // A failed tunnel becomes null and is filtered out, so the size check
                        // below catches it rather than the exception ending the stream.
                        try {
                            return SshTunnelManager.forConnection(ci).openTunnel(serverAddress.getHost(),
                                    serverAddress.getPort());
                        } catch (TunnelException e) {
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // fail hard if not all the tunnels materialised
            if (sshTunnels.size() != serverAddresses.size()) {
                // For example, three servers with one failed tunnel leave two tunnels. Those two
                // are closed before throwing so none stay open.
                closeTunnels();
                throw new TunnelException("SSH tunnel could not be created to some of the target servers");
            }
            // The stream keeps order, so each local address stands for the server at the same
            // position in the original list.
            serverAddresses = sshTunnels
                    .stream()
                    .map(sshTunnel -> new ServerAddress(sshTunnel.getLocalHost(), sshTunnel.getLocalPort()))
                    .collect(Collectors.toList());
        }
        // A null, empty or whitespace-only name falls back to test; any other value is used
        // untrimmed.
        String cleanDBName = "test";
        if (!Strings.nullToEmpty(shellInputInfo).trim().isEmpty()) {
            cleanDBName = shellInputInfo;
        }

        StringBuilder connectScript = new StringBuilder();
        connectScript.append("db = new Mongo(\"mongodb://");
        connectScript.append(serverAddresses.stream()
                .map(HostFormatter::formatHost)
                .collect(Collectors.joining(",")));

        // The replicaSet option is added only for more than one address without SSH. With SSH, an
        // info note is written instead and sessionFlag is set; a single address never gets the
        // option.
        if (!Strings.isNullOrEmpty(ci.getReplicaSetName())) {
            if (serverAddresses.size() > 1) {
                if (ci.isSshTunnelEnabled()) {
                    outputBuffer.appendText("[INFO] Connections to replica sets using SSH tunnelling are not fully supported by the MongoDB Shell."
                                    + " Some of the replica set features like \"read preference\" and \"read preference tag sets\" are only available with direct connections.",
                            outputBuffer.status);
                    sessionFlag = true;
                } else {
                    connectScript.append("/?replicaSet=").append(ci.getReplicaSetName());
                }
            }
        }
        connectScript.append("\")")
                .append(".getDB(\"").append(JsEscaper.escape(cleanDBName)).append("\")");

        ShellOutput connectOutput = execute(new ShellCommand(connectScript.toString(), true));
        String out = connectOutput.getText();
        // Expects the database name in the output: either exactly the name plus a newline, or the
        // name as a whole line after other text. For example, for test, "test\n" and
        // "note\ntest\n" pass, but "test2\n" fails. Carriage returns in the name become newlines
        // so they match.
        String expectedOut = cleanDBName.replace('\r', '\n');
        boolean success = out.equals(expectedOut + "\n") || out.indexOf("\n" + expectedOut + "\n") > 0;
        if (!success) {
            outputBuffer.appendOutput(connectOutput);
        } else {
            outputBuffer.appendText(out, connectOutput.getStatus());
        }
        progressListener.endTask(connectLabel, success, false);

        if (success) {
            // Read preference is only sent with several addresses; a single address skips it.
            if (serverAddresses.size() > 1) {
                // configure read preference
                Optional<ReadPreferenceMode> readPreferenceMode = ReadPreferences.getReadPreference(ci);
                readPreferenceMode.ifPresent(p -> {
                    StringBuilder readPreferenceBuilder = new StringBuilder();
                    readPreferenceBuilder.append("db.getMongo().setReadPref(\"");
                    readPreferenceBuilder.append(p.toUriString());
                    readPreferenceBuilder.append("\"");
                    // Tags are added only for non-primary modes. Primary yields
                    // setReadPref("<mode>") with one argument, and other modes add the configured
                    // tags as a second argument.
                    if (ReadPreferenceMode.PRIMARY != p) {
                        readPreferenceBuilder.append(", ");
                        readPreferenceBuilder.append(ci.getReadPreferenceTags());
                    }
                    readPreferenceBuilder.append(")");
                    ShellOutput readPreferenceOutput = execute(new ShellCommand(readPreferenceBuilder.toString(), false));
                    outputBuffer.appendOutput(readPreferenceOutput);
                });
            }

            // Configure write concern
            if (ci.getWriteConcern() != null &&
                    (ci.getWriteConcern().getWObject() != null
                            || ci.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null
                            || ci.getWriteConcern().getJournal() != null)) {
                // Sent only when at least one of w, wtimeout or j is set, and each part is written
                // only if present.
                StringBuilder setWriteConcernBuilder = new StringBuilder();
                setWriteConcernBuilder.append("db.getMongo().setWriteConcern({");
                if (ci.getWriteConcern().getWObject() != null) {
                    setWriteConcernBuilder.append("w:");
                    Object wValue = ci.getWriteConcern().getWObject();
                    // A String w such as majority is quoted, and a number is not: w:"majority"
                    // versus w:2.
                    String wQuote = wValue instanceof String ? "\"" : "";
                    setWriteConcernBuilder.append(wQuote);
                    setWriteConcernBuilder.append(wValue);
                    setWriteConcernBuilder.append(wQuote);
                    // Each part ends with a comma, so without j the object ends with a trailing
                    // comma, as in {w:2,}, which JavaScript object literals allow.
                    setWriteConcernBuilder.append(",");
                }
                if (ci.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) {
                    setWriteConcernBuilder.append("wtimeout:");
                    setWriteConcernBuilder.append(ci.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS));
                    setWriteConcernBuilder.append(",");
                }
                if (ci.getWriteConcern().getJournal() != null) {
                    setWriteConcernBuilder.append("j:");
                    setWriteConcernBuilder.append(ci.getWriteConcern().getJournal());
                }
                setWriteConcernBuilder.append("})");
                ShellOutput writeConcernOutput = execute(new ShellCommand(setWriteConcernBuilder.toString(), false));
                outputBuffer.appendOutput(writeConcernOutput);
            }

            if (ci.isAuthenticationEnabled()) {
                String authLabel = "Authenticating shell";
                progressListener.beginTask(authLabel);
                // A switch is needed only when an authentication database is set and differs from
                // the target. For example, auth database admin with target sales needs one.
                boolean needSwitch = ci.getAuthDatabase() != null && !ci.getAuthDatabase().equals(cleanDBName);
                // authenticate against the authentication database, then switch back to the target database
                if (needSwitch) {
                    useDatabase(ci.getAuthDatabase(), false);
                    // Counts as success when 1 is the whole trimmed reply, its first line, or a
                    // line with text both before and after it.
                    String authInfo = Strings.nullToEmpty(runScript(AuthCommands.buildAuthScript(ci)).getText()).trim();
                    success = authInfo.equals("1") || authInfo.startsWith("1\n") || authInfo.indexOf("\n1\n") > 0;
                    progressListener.endTask(authLabel, success, false);
                    if (success) {
                        outputBuffer.appendOutput(new ShellOutput("authenticated\n", shellStatus));
                        // After success the shell goes back to the target database before
                        // initialization.
                        useDatabase(cleanDBName, false);
                        initializeShell(outputBuffer, progressListener);
                    } else {
                        // The failure text is rewritten by formatAuthError, and the shell is still
                        // initialized before it is told to exit.
                        authInfo = AuthCommands.formatAuthError(ci, authInfo);
                        outputBuffer.appendOutput(new ShellOutput(authInfo, shellStatus));
                        initializeShell(outputBuffer, progressListener);
                        runScript("exit"); // exit cleanly.
                    }
                } else {
                    ShellOutput authOut = runScript(AuthCommands.buildAuthScript(ci));
                    // Without a switch, only a trimmed reply of exactly 1 counts as success.
                    success = Strings.nullToEmpty(authOut.getText()).trim().equals("1");
                    progressListener.endTask(authLabel, success, false);
                    // This branch reports the status returned with the auth reply, while the
                    // switching branch uses shellStatus.
                    ShellStatus outcome = authOut.getStatus();
                    if (success) {
                        outputBuffer.appendOutput(new ShellOutput("authenticated\n", outcome));
                        initializeShell(outputBuffer, progressListener);
                    } else {
                        outputBuffer.appendOutput(new ShellOutput("authentication failed, please review connection settings.\n", outcome));
                        initializeShell(outputBuffer, progressListener);
                        runScript("exit");
                    }
                }
            } else {
                initializeShell(outputBuffer, progressListener);
            }
        } else {
            // Even a failed connect initializes the shell before it is told to exit.
            initializeShell(outputBuffer, progressListener);
            // exit immediately
            runScript("exit");
        }
    }

    /**
     * Collects output and tolerates warnings in the stream
     *
     * @param marker         output delimiter
     * @param outputConsumer receives each output line, and null once collection ends
     * @param cancelled      stops collection when it returns true
     * @return output. Warnings are excluded.
     */
    @Override
    protected ShellOutput executeRaw(String marker, Consumer<String> outputConsumer, BooleanSupplier cancelled) {
        // Loops while running is true, reading at most one line per pass. ready() is checked
        // first, so an idle stream leads to a short pause instead of a blocking read.
        StringBuilder output = new StringBuilder();
        long started = System.currentTimeMillis();
        while (running) {
            try {
                String lastLine = null;
                if (stdoutReader.ready()) {
                    lastLine = stdoutReader.readLine();
                }

                // Checked on every pass, idle or not, so cancellation is noticed within one pause.
                if (cancelled != null && cancelled.getAsBoolean()) {
                    break;
                }

                // No line means wait. The marker ends collection either as the whole line or after
                // a prompt ending in "> ". Any other line starting with sessionPrefix throws, and
                // listed warnings are skipped. Every remaining line gets its newline back and goes
                // to both the result and the consumer.
                if (lastLine == null) {
                    pause(10);
                } else if (lastLine.equals(marker) || lastLine.endsWith("> " + marker)) {
                    break;
                } else if (lastLine.startsWith(sessionPrefix)) {
                    throw new IllegalStateException("Unexpected boundary: '" + lastLine + "', expected '" + marker + "'");
                } else if (ignoredWarnings.contains(lastLine)) {
                    Logger.debug("Ignored line '" + lastLine + "'.");
                } else {
                    lastLine = lastLine + "\n";
                    output.append(lastLine);
                    if (outputConsumer != null) {
                        outputConsumer.accept(lastLine);
                    }
                }
            } catch (IOException e) {
                // I/O errors do not end the loop: it pauses, logs a warning and tries again while
                // running stays true.
                pause(100);
                Logger.warn(e, "Encountered exception reading shell output.");
            }
        }

        // The final null tells the consumer that collection is over, after a marker, a
        // cancellation or the shell stopping; the boundary exception skips it.
        if (outputConsumer != null) {
            outputConsumer.accept(null);
        }
        // Covers the whole wait, including pauses.
        Duration duration = Duration.ofMillis(System.currentTimeMillis() - started);
        return new ShellOutput(output.toString(), duration, shellStatus);
    }

}
