package t3.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.connman.ProgressMonitor;
import app.utils.connman.ReadPreferenceMode;
import app.utils.connman.Connection2;
import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.options.ReadPreferences;
import dbdoc.utils.document.DocumentRoot;
import app.utils.Option;
import app.utils.PathUtils;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.ssh.TunnelException;
import t3.utils.ssh.SshTunnelManager;
import t3.utils.ssh.TunnelEndpoint;

public class MongoshShell extends AbstractShell {

    /**
     * Created in configureShell only when SSH is enabled; it stays null otherwise, which
     * closeTunnels checks.
     */
    private SshTunnelManager sshTunnelManager;
    /**
     * Owner token passed to both acquire and release, so the release in closeTunnels pairs with
     * the acquire in configureShell.
     */
    private final Object tunnelLock = new Object();
    /**
     * Local end of the SSH tunnel, set only when SSH is enabled; buildUriParams reads its port for
     * proxyPort.
     */
    private TunnelEndpoint localProxy;
    /**
     * Matches text that starts with three or more dots and one whitespace character, such as "...
     * find()".
     */
    private static final Pattern CONTINUATION_PREFIX_PATTERN = Pattern.compile("^(\\.{3,}\\s).*");
    /**
     * No-op defaults let executeRaw call both listeners without null checks; setIdleListener and
     * setCompletionListener replace them.
     */
    private Consumer idleListener = (v) -> {
    };
    private Consumer completionListener = (v) -> {
    };

    public MongoshShell(Connection2 connection, String workingDirectory, Runnable closeAction, t3.process.ShellProcessFactory processFactory, Supplier scratchPadDocumentProvider) {
        super(connection, workingDirectory, closeAction, processFactory, scratchPadDocumentProvider);
    }

    @Override
    protected String getExecutableName() {
        return "mongosh";
    }

    @Override
    protected String getMegaUtilsResource() {
        return "mega_mongosh_utils.min.js";
    }

    @Override
    protected void closeTunnels() {
        // Releases this shell's hold on the tunnel before the base class closes its own resources.
        // The manager reference is kept, and configureShell calls this before acquiring a new
        // tunnel.
        if (sshTunnelManager != null) {
            sshTunnelManager.release(tunnelLock);
        }
        super.closeTunnels();
    }

    @Override
    protected void loadShellExtensions() {
        // Config mongoshell to display as much as possible
        runScript("""
                (function(){
                  util.inspect.defaultOptions.depth = Infinity;
                  util.inspect.defaultOptions.maxArrayLength = Infinity;
                  util.inspect.defaultOptions.maxStringLength = Infinity;
                  config.set('inspectDepth', Infinity);
                })()
                """);
        // Disable telemetry
        runScript("""
                (function(){
                  config.set('enableTelemetry', false);
                })()
                """);

    }

    /**
     * Every path through this method ends in exactly one initializeShell call. The paths where
     * connecting or authenticating fails then also send "exit".
     */
    @Override
    protected void configureShell(Connection2 connection, String targetDatabase, List hosts, ShellOutputBuffer shellOutputBuffer, ProgressMonitor notificationPopup) throws TunnelException {

        // Connect to the shell
        // This is achieved by sending the following command to the initialized shell:
        // ```
        // db = new Mongo("[mongodb-style-conn-string-with-ssl-parameters]").getDB("test")
        // ```

        String message = "Connecting shell to \"" + connection.getName() + "\"";
        notificationPopup.beginTask(message);

        ConnectionInfo ci = connection.getConnectionInfo();

        // Must run before buildUriParams below, which reads localProxy.getLocalPort(). Any earlier
        // tunnel is released first, so reconnecting does not hold two.
        if (ci.isSshEnabled()) {
            closeTunnels();
            sshTunnelManager = SshTunnelManager.forConnection(ci);
            localProxy = sshTunnelManager.acquire(tunnelLock);
        }

        // Set the initial database to the targetDatabase provided in this method,
        // or default to "test" if an empty string was given. Ignoring whitespace.
        String initialDatabaseName = "test";

        // For "  " the trimmed text is empty, so "test" is kept; any other name is used untrimmed,
        // so " admin " stays " admin ".
        if (!Strings.nullToEmpty(targetDatabase).trim().isEmpty()) {
            initialDatabaseName = targetDatabase;
        }

        // The replica-set flag comes from the host count, so with a single host no replicaSet
        // option is added.
        List<Option> uriOptions = buildUriParams(ci, hosts.size() > 1);

        StringBuilder cmdBuilder = new StringBuilder();
        cmdBuilder.append("db = new Mongo(\"mongodb://");
        // Hosts are joined with commas, e.g. "a:27017,b:27018". The query part ("/?tls=true...")
        // and the escaped database name then complete the expression.
        cmdBuilder.append(
                (String) hosts.stream()
                .map(it -> HostFormatter.formatHost((ServerAddress) it))
                .collect(Collectors.joining(",")));
        cmdBuilder.append(buildUriQuery(uriOptions));
        cmdBuilder.append("\").getDB(\"");
        cmdBuilder.append(t3.utils.text.escape.JsEscaper.escape(initialDatabaseName));
        cmdBuilder.append("\")");

        // cmdBuilder holds "db = new Mongo()..", which is the first command sent to the buffered shell.
        ShellOutput initResult = execute(new ShellCommand(cmdBuilder.toString(), true));

        String shellStdOut = initResult.getText();

        // Success means the output ends with the initial database name plus a newline, e.g.
        // "test\n". Any trailing error text fails the check. The unescaped name is compared, while
        // the escaped one was sent.
        boolean connSuccessful = shellStdOut.endsWith(initialDatabaseName + "\n");

        if (connSuccessful ) {
            shellOutputBuffer.appendText(shellStdOut, initResult.getStatus());
        }
        else {
            shellOutputBuffer.appendOutput(initResult);
        }


        notificationPopup.endTask(message, connSuccessful, false);

        if (connSuccessful) {


            // Set the read preference, if there is more than one host.
            if (hosts.size() > 1) {
                // An empty Optional sends no command. A non-primary mode sends
                // setReadPref("<mode>", <tags>), while primary is sent with the mode alone.
                ReadPreferences.getReadPreference(ci).ifPresent(readPreference -> {
                    StringBuilder replicaSetBuilder = new StringBuilder();
                    replicaSetBuilder.append("db.getMongo().setReadPref(\"");
                    replicaSetBuilder.append(readPreference.toUriString());
                    replicaSetBuilder.append("\"");
                    // Tag sets are only passed for non-primary read preferences
                    if (ReadPreferenceMode.PRIMARY != readPreference) {
                        replicaSetBuilder.append(", ");
                        replicaSetBuilder.append(ci.getReadPreferenceTags());
                    }
                    replicaSetBuilder.append(")");
                    shellOutputBuffer.appendOutput(execute(new ShellCommand(replicaSetBuilder.toString(), false)));
                });
            }

            // Apply the write concern, if one is set and any of its properties is defined.
            if (ci.getWriteConcern() != null && hasWriteConcern(ci)) {
                // hasWriteConcern dereferences getWriteConcern() without its own check, so the
                // null test before it must stay first.
                setWriteConcern2(shellOutputBuffer, ci);
            }

            // Authenticate the shell, if required
            if (ci.isAuthEnabled()) {
                String msgAuth = "Authenticating shell";
                notificationPopup.beginTask(msgAuth);

                // If the auth database differs from the initial database, switch to it,
                // authenticate there and switch back afterwards.
                boolean dbDisparate = ci.getAuthDatabase() != null && !ci.getAuthDatabase().equals(initialDatabaseName);
                // A null auth database counts as equal, so authentication then runs in the initial
                // database. After success the shell switches back, so it ends on the initial
                // database.
                if (dbDisparate) {
                    useDatabase(ci.getAuthDatabase(), false);

                    ShellOutput authOut = null;

                    if (ci.getAuthMechanism() == AuthMechanism.OIDC) {
                        // OIDC authentication is handled by a dedicated authenticator
                        authOut = new ShellAuthenticator(this).authenticate(ci);
                    } else {
                        String cmd = AuthCommands.buildAuthScript(ci);
                        authOut = runScript(cmd);
                    }

                    // Success requires the result's JSON to carry ok equal to 1; see isOkResponse.
                    boolean authSuccessful = isOkResponse(authOut);
                    notificationPopup.endTask(msgAuth, authSuccessful, false);

                    if (authSuccessful) {
                        shellOutputBuffer.appendOutput(new ShellOutput(
                                "authenticated\n",
                                shellStatus));
                        // switch back to the initial db.
                        useDatabase(initialDatabaseName, false);
                        initializeShell(shellOutputBuffer, notificationPopup);
                    } else {
                        // The shell text is trimmed before going to formatAuthError, and a null
                        // text becomes an empty string.
                        String errorMessage = AuthCommands.formatAuthError(ci, Strings.nullToEmpty(authOut.getText()).strip());
                        shellOutputBuffer.appendOutput(new ShellOutput(
                                errorMessage,
                                shellStatus));
                        initializeShell(shellOutputBuffer, notificationPopup);
                        // initializeShell still runs before exit, as on the other failure paths.
                        runScript("exit");
                    }
                } else {
                    // In this branch the auth script runs in the initial database, and OIDC is not
                    // routed through ShellAuthenticator.
                    ShellOutput authOut = runScript(AuthCommands.buildAuthScript(ci));

                    boolean authSuccessful = isOkResponse(authOut);
                    notificationPopup.endTask(msgAuth, authSuccessful, false);

                    // This branch reports the status of the auth command itself, while the other
                    // branch uses the shell's current status field.
                    ShellStatus authStatus = authOut.getStatus();
                    if (authSuccessful) {
                        shellOutputBuffer.appendOutput(new ShellOutput(
                                "authenticated\n",
                                authStatus));
                        initializeShell(shellOutputBuffer, notificationPopup);
                    } else {
                        shellOutputBuffer.appendOutput(new ShellOutput(
                                "authentication failed, please review connection settings.\n",
                                authStatus));
                        initializeShell(shellOutputBuffer, notificationPopup);
                        runScript("exit");
                    }
                }

            } else {
                // No authentication required
                initializeShell(shellOutputBuffer, notificationPopup);
            }

        } else {
            // Not connected: initialize nonetheless, then exit
            initializeShell(shellOutputBuffer, notificationPopup);
            runScript("exit");
        }

    }

    // Sends the configured write concern to the shell
    private void setWriteConcern2(ShellOutputBuffer shellOutputBuffer, ConnectionInfo ci) {
        // shell format is: `db.getMongo().setWriteConcern({})`
        // with the potential properties: {w:"majority",wtimeout:2,j:true}
        StringBuilder wcBuilder = new StringBuilder();
        wcBuilder.append("db.getMongo().setWriteConcern({");
        
        // Each present property is followed by a comma. For example, w="majority", wtimeout 2000
        // ms and journal true give setWriteConcern({w:"majority",wtimeout:2000,j:true}). Without
        // journal the object ends in a comma, which JavaScript object literals accept.
        if (ci.getWriteConcern().getWObject() != null) {
            wcBuilder.append("w:");
            // A text w such as "majority" is quoted; a numeric w such as 2 is written bare as w:2.
            boolean wIsText = ci.getWriteConcern().getWObject() instanceof String;
            if (wIsText) {
                wcBuilder.append("\"");
            }
            wcBuilder.append(ci.getWriteConcern().getWObject());
            if (wIsText) {
                wcBuilder.append("\"");
            }
            wcBuilder.append(",");
        }

        if (ci.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) {
            wcBuilder.append("wtimeout:");
            wcBuilder.append(ci.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS));
            wcBuilder.append(",");
        }

        if (ci.getWriteConcern().getJournal() != null) {
            wcBuilder.append("j:");
            wcBuilder.append(ci.getWriteConcern().getJournal());
        }

        wcBuilder.append("})");

        shellOutputBuffer.appendOutput(execute(new ShellCommand(wcBuilder.toString(), false)));
    }

    // Helper to keep nesting low
    private static boolean hasWriteConcern(ConnectionInfo ci) {
        // True if any one of w, wtimeout or journal is set. getWriteConcern() is dereferenced
        // directly, so callers must rule out null first.
        return ci.getWriteConcern().getWObject() != null
                || ci.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null
                || ci.getWriteConcern().getJournal() != null;
    }

    // - Build the query part of the conn string
    private String buildUriQuery(List<Option> uriOptions) {
        StringBuilder uriQueryBuilder = new StringBuilder();

        for (Option uriOption : uriOptions) {
            // The first option opens the query with "/?" and later ones are joined with '&'. An
            // empty list returns an empty string, leaving the URI as just the host list.
            if (uriQueryBuilder.isEmpty()) {
                uriQueryBuilder.append("/?");
            } else {
                uriQueryBuilder.append('&');
            }

            // Only values are URL-encoded, e.g. appName "my app" becomes appName=my+app; keys are
            // written as given.
            uriQueryBuilder.append(uriOption.getKey()).append('=').append(URLEncoder.encode(uriOption.getValue(), StandardCharsets.UTF_8));
        }

        return uriQueryBuilder.toString();
    }

    // - Generate the uri params
    private List<Option> buildUriParams(ConnectionInfo ci, boolean isReplicaSet) {
        // Options are appended in the order they are added here, which becomes the query order.
        List<Option> uriParams = new LinkedList<>();

        // An SSH tunnel is handed to the shell as a local proxy.
        if (ci.isSshEnabled()) {

            // The tunnel takes precedence, so a configured SOCKS proxy is ignored whenever SSH is
            // enabled.
            uriParams.add(new Option("proxyHost", "localhost"));
            uriParams.add(new Option("proxyPort", "" + localProxy.getLocalPort()));

        } else if (ci.getProxyType() == ProxyProtocol.SOCKS
                && !ci.getProxyHost().isEmpty()
                && ci.getProxyPort() != 0) {

             // A SOCKS proxy is passed only when its host is non-empty and its port non-zero.
             uriParams.add(new Option("proxyHost", ci.getProxyHost()));
             uriParams.add(new Option("proxyPort", "" + ci.getProxyPort()));

        }

        // With a single host the replica set name is left out even when one is configured.
        if (!Strings.isNullOrEmpty(ci.getReplicaSetName()) && isReplicaSet){
            uriParams.add(new Option("replicaSet", ci.getReplicaSetName()));
        }

        // Do we have an SSL connection ? Then all the specific ssl options should potentially be added
        if (ci.isTlsEnabled()) {
            uriParams.add(new Option("tls", "true"));
       
            switch (ci.getCaCertificateSource()) {
                case FROM_FILE -> {
                    uriParams.add(new Option("tlsCAFile", ci.getCaFile()));
                }
                case FROM_OS -> {
                    try {
                        // If extraction throws, the error is only logged, and the URI carries
                        // tls=true without tlsCAFile.
                        String caFilePath = ci.extractOsCertificate();
                        Logger.debug("Using certificate extracted from OS store: {0}", caFilePath);
                        uriParams.add(new Option("tlsCAFile", caFilePath));
                    } catch (IOException ex) {
                        Logger.error(ex, "Failed to extract certificate into temporary file");
                    }
                }
                default -> {
                    // any other source: certificates are not validated
                    uriParams.add(new Option("tlsAllowInvalidCertificates", "true"));
                }
            }

            if (ci.isAllowInvalidHostnames()) {
                uriParams.add(new Option("tlsAllowInvalidHostnames", "true"));
            }

            String clientCert = ci.getClientCertificateFile();

            // The key file password is considered only when a client certificate file is set.
            if (!Strings.isNullOrEmpty(clientCert)) {
                uriParams.add(new Option("tlsCertificateKeyFile", clientCert));

                if (ci.hasClientCertificatePassword()) {
                    uriParams.add(new Option("tlsCertificateKeyFilePassword", ci.getClientCertificatePassword().getPlainText()));
                }

            }

        }
        if (ClusterConnectionMode.LOAD_BALANCED.equals(ci.getClusterConnectionMode())) {
            uriParams.add(new Option("loadBalanced", "true"));
        }

        // retryWrites is enabled by default, so it is only added if it is set to false by the user.
        if (!ci.isRetryWrites()) {
            uriParams.add(new Option("retryWrites", "false"));
        }

        if (ci.isLoadBalanced() ) {
            uriParams.add(new Option("loadBalanced", "true"));
        }

        // java driver property "applicationName" == SHELL property "appName"
        if(!ci.getApplicationName().isEmpty()) {
            uriParams.add(new Option("appName", ci.getApplicationName()));
        }

        return uriParams;
    }


    /**
     * Check the response buffer for a JSON document
     * containing an 'ok' value of 1
     */
    private boolean isOkResponse(ShellOutput buffer) {
        if (buffer == null) {
            return false;
        }
        String response = this.extractJson(buffer.getText());
        DocumentRoot doc = this.parseDocument(response);
        // A numeric ok is required, so a string "1", a missing ok or unparsable text all return
        // false.
        if(doc == null || doc.getNode("ok") == null || !(doc.getNode("ok").getValue() instanceof Number)) {
            return false;
        }
        Number status = (Number) doc.getNode("ok").getValue();
        // intValue truncates, so ok 1.0 counts as success and 0.5 does not.
        return status.intValue() == 1;
    }

    @Override
    protected String getRedirectPreamble() {
        return "__t3_setRedirectFindQuery();\n";
    }

    /**
     * Replaces the no-op default. The callback receives null once at the end of every executeRaw
     * call, including after an abort.
     */
    public void setCompletionListener(Consumer cb) {
        completionListener = cb;
    }

    /**
     * Sets a callback, which is called whenever
     * the reader has no line to process.
     */
    public void setIdleListener(Consumer cb) {
        idleListener = cb;
    }

    /**
     * Returns everything read for one command together with the elapsed wall time. The loop runs
     * only while running is true, so a stopped shell returns what was read so far.
     */
    @Override
    protected ShellOutput executeRaw(String boundary, Consumer outputConsumer, BooleanSupplier abortSignal) {
        StringBuilder buffer = new StringBuilder();
        long start = System.currentTimeMillis();

        while (running) {
            try {
                String line = null;
                // ready() is polled so the loop never blocks in readLine and can see the abort
                // signal and the running flag between lines.
                if (stdoutReader.ready()) {
                    line = stdoutReader.readLine();
                }
                // Checked on every pass, so an abort ends the command without waiting for its
                // boundary.
                if (abortSignal != null && abortSignal.getAsBoolean()) {
                    break;
                }
                if (line == null) {
                    idleListener.accept(null);
                    // With no output, each pass calls the idle listener and then sleeps 10 ms.
                    pause(10L);
                } else if (line.endsWith("> " + boundary)) {
                    // End of stream for this command.
                    break;
                } else if (line.startsWith(sessionPrefix)) {
                    // A session-prefixed line that does not end in this command's boundary is
                    // raised as an error instead of being taken as output.
                    throw new IllegalStateException("Unexpected boundary: '"
                            + line + "', expected '" + boundary + "'");
                } else {
                    String text = stripPrompt(line);
                    // Strip continuation prefixes (e.g. "... ") from the output.
                    text = this.stripContinuationPrefix(text);
                    // Restore the newline.
                    text = text + "\n";
                    // The text with its restored newline is both buffered for the returned result
                    // and streamed to the consumer.
                    buffer.append(text);
                    if (outputConsumer != null) {
                        outputConsumer.accept(text);
                    }
                }
            } catch (IOException e) {
                // Read errors do not end the loop; it waits 100 ms and tries again while running.
                pause(100L);
                Logger.warn(e, "Encountered exception reading shell output.");
            }
        }

        if (outputConsumer != null) {
            // A null passed to the consumer marks the end of this command's output.
            outputConsumer.accept(null);
        }
        // so the caller knows execution was finished
        completionListener.accept(null);

        Duration duration = Duration.ofMillis(System.currentTimeMillis() - start);
        return new ShellOutput(buffer.toString(), duration, shellStatus);
    }

    /**
     * Strips the shell prompt from the given line, if the line
     * starts with a detected prompt.
     */
    private String stripPrompt(String line) {
        int length = this.promptLength(line);
        // promptLength returns -1 when no prompt is recognised, so the line is returned unchanged.
        if (length > 0) {
            line = line.substring(length);
        }
        return line;
    }

    private int promptLength(String line) {
        int length = -1;

        // Only the first "> " is considered; the returned length covers the text before it plus
        // those two characters.
        if (!line.contains("> ")) {
            return length;
        }

        int index = line.indexOf("> ");
        String head = line.substring(0, index);
        
        // Without a replica set name, the whole text before "> " must come out empty from
        // PathUtils.normalize.
        if (StringUtils.isBlank(connection.getConnectionInfo().getReplicaSetName())) {
            if (PathUtils.normalize(head).isEmpty()) {
                length = head.length() + 2;
            }
        } else {
            String replicaSetName = connection.getConnectionInfo().getReplicaSetName();
            String[] tokens = head.split(" ");
            // The first token must equal the replica set name, and the last token must come out
            // empty from PathUtils.normalize.
            boolean replicaSetMatch = tokens.length > 0 && replicaSetName.equals(tokens[0]) && PathUtils.normalize(tokens[tokens.length - 1]).isEmpty();

            // Only two shapes are accepted: "<set> [primary] <x>" as three tokens, or "<set>
            // [direct: primary|secondary] <x>" as four. For "rs0 [primary] x> " the head is 15
            // characters, so 17 are cut. Any other shape returns -1.
            if (replicaSetMatch
                    && tokens.length == 3
                    && "[primary]".equals(tokens[1])) {
                length = head.length() + 2;
            } else if (replicaSetMatch
                    && tokens.length == 4
                    && "[direct:".equals(tokens[1])
                    && ("primary]".equals(tokens[2]) || "secondary]".equals(tokens[2]))) {
                length = head.length() + 2;
            }
        }

        return length;
    }

    private String stripContinuationPrefix(String text) {
        // The loop repeats so that stacked prefixes are all removed: "... ... x" becomes "... x"
        // and then "x". The cut falls one past the first space, unless that space is the last
        // character, so "... " yields " ", which no longer matches and ends the loop.
        while (CONTINUATION_PREFIX_PATTERN.matcher(text).matches()) {
            int i = text.indexOf(" ");
            if (text.length() > i + 1) {
                i++;
            }
            String remaining = text.substring(i);
            text = remaining;
        }

        return text;
    }

}
