/*
 * Drives an external MongoDB shell process over its stdin and stdout. start launches the process
 * through the factory and wraps its streams in UTF-8 writers and readers. It then loads an
 * optional rc file and a bundled utility script, lets the subclass configure the shell, and keeps
 * the collected output as startupResult. Each command passes through executeGuarded and then
 * executeAndWait. Under commandLock, executeAndWait may send a redirect preamble, starts the
 * subclass executeRaw reader on a pool thread, writes the command plus a quoted id, and waits.
 * Afterwards fetchState can ask the shell for status, environment and redirect JSON, which
 * replaces shellStatus and environmentMap under stateLock.
 */
package t3.utils.shell;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.mongodb.ServerAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.commons.text.StringEscapeUtils;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import app.utils.CollationException;
import app.utils.NamedThread;
import app.utils.OverviewContent;
import app.utils.ProgressListener;
import app.utils.SafeFiles;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ProgressMonitor;
import app.utils.connman.ReadPreferenceMode;
import t3.utils.crypto.PemUtils;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.ObjectField;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.TunnelException;
import t3.utils.text.Escapes;

public abstract class AbstractShell {
   protected static final long PAUSE_MILLIS = 10L;
   /**
    * Gives each instance a distinct instanceId, counting up from 0; fetchState stores that id in
    * every ShellStatus it builds.
    */
   private static final AtomicInteger instanceCounter = new AtomicInteger(0);
   /**
    * Same values as the literals passed to Files.createTempFile in createDecryptedKeyFile.
    */
   public static final String TEMP_FILE_PREFIX = "s3t-";
   public static final String KEY_FILE_SUFFIX = ".key";
   protected final Connection2 connection;
   protected final String shellConfig;
   protected final Runnable closeCallback;
   protected final t3.process.ShellProcessFactory processFactory;
   /**
    * If it yields a non-null value, start connects only to that host and port instead of the
    * connection's server list.
    */
   protected final Supplier serverSupplier;
   protected t3.process.ShellProcess process;
   private final t3.utils.shell.parse.json.JsonDocumentParser parser;
   protected PrintWriter stdinWriter;
   protected BufferedReader stdoutReader;
   protected ExecutorService outputReaderPool;
   protected List<SshTunnel> sshTunnels;
   private final int instanceId;
   /**
    * stateLock guards shellStatus and environmentMap. commandLock keeps each command write and its
    * output read together, and it also guards writes to queryRedirectMessage.
    */
   private final Object stateLock = new Object();
   private final Object commandLock = new Object();
   /**
    * Stays null until start finishes configureShell. executeGuarded refreshes the redirect message
    * only after this is set, because describeStaleConnection reads its status.
    */
   protected ShellOutput startupResult;
   /**
    * Set for the whole of an executeGuarded call; a call made while it is set gets a "Busy" output
    * and is not queued.
    */
   private boolean busy;
   /**
    * Set to true in start once the process is launched, and cleared by shutdown, which can also
    * run from the process exit listener.
    */
   protected volatile boolean running;
   /**
    * Stays false until initializeShell; until then executeAndWait never calls fetchState, whatever
    * the command's flags are.
    */
   private boolean statusFetchEnabled;
   /**
    * Becomes true only when the bundled utility script loads. It gates the redirect setup and the
    * state fetch, which send __t3_ calls to the shell.
    */
   protected boolean extensionsLoaded;
   /**
    * Embedded in the redirect preamble as a JS string; when it is null or blank,
    * isQueryRedirectMissing returns true.
    */
   private String queryRedirectMessage;
   protected ShellStatus shellStatus;
   private Map environmentMap;
   /**
    * While true, refreshRedirectMessage keeps the message null, whatever describeStaleConnection
    * reports.
    */
   private boolean queryRedirectDisabled = false;
   /**
    * Static, so it is shared by every instance in the JVM; each command id is this prefix, "@" and
    * a fresh UUID.
    */
   protected static final String sessionPrefix = "3T@" + UUID.randomUUID();
   protected boolean sessionFlag = false;

   /**
    * Only records its collaborators; no process exists until start is called.
    */
   protected AbstractShell(Connection2 c, String shellConfig, Runnable closeCallback, t3.process.ShellProcessFactory processFactory, Supplier serverSupplier) {
      this.instanceId = instanceCounter.getAndIncrement();
      this.connection = c;
      this.shellConfig = shellConfig;
      this.closeCallback = closeCallback;
      this.processFactory = processFactory;
      this.serverSupplier = serverSupplier;
      this.startupResult = null;
      this.environmentMap = new HashMap();
      this.parser = new t3.utils.shell.parse.json.JsonDocumentParser();
   }

   public ShellStatus getStatus() {
      synchronized(this.stateLock) {
         return this.shellStatus;
      }
   }

   public Connection2 getConnection() {
      return this.connection;
   }

   public t3.utils.connman.process.ShellProcessConfig getProcessConfig() {
      return this.processFactory.getConfig();
   }

   public boolean isSessionFlagSet() {
      return this.sessionFlag;
   }

   public Optional getTunnelEndpoints() {
      // Maps "localHost:localPort" to "remoteHost:remotePort" for each tunnel, and is empty when
      // the list is null or empty. Two tunnels with the same local endpoint make Collectors.toMap
      // throw IllegalStateException.
      return this.sshTunnels != null && !this.sshTunnels.isEmpty() ? Optional.of((Map) this.sshTunnels.stream().collect(Collectors.toMap((t) -> {
         return String.format("%s:%s", t.getLocalHost(), t.getLocalPort());
      }, (t) -> {
         return String.format("%s:%s", t.getRemoteHost(), t.getRemotePort());
      }))) : Optional.empty();
   }

   public boolean isRunning() {
      return this.running;
   }

   public ShellOutput getStartupResult() {
      return this.startupResult;
   }

   /**
    * Never redirects queries or fetches the environment; only the status fetch is optional.
    */
   private ShellOutput runCommand(String script, boolean fetchStatus) {
      return this.execute(new ShellCommand(script, fetchStatus, false));
   }

   protected ShellOutput execute(ShellCommand command) {
      // Passes no consumer, no cancellation check and no event log, so any failure is silent and
      // comes back as the "Query execution failed" output.
      return this.executeGuarded(command, (Consumer)null, (BooleanSupplier)null, (ProgressListener)null);
   }

   private String buildUseDatabase(String dbName) {
      // Escapes the name for a double-quoted JS string and switches with getSiblingDB; for
      // example, sales becomes db = db.getSiblingDB("sales").
      String db = t3.utils.text.escape.JsEscaper.escape(dbName);
      String command = String.format("db = db.getSiblingDB(\"%s\")", db);
      return command;
   }

   public ShellOutput useDatabase(String dbName, boolean updateStatus) {
      String command = this.buildUseDatabase(dbName);
      return this.runCommand(command, updateStatus);
   }

   public boolean isQueryRedirectMissing() {
      return StringUtils.isBlank(this.queryRedirectMessage);
   }

   public Map getEnvironment() {
      synchronized(this.stateLock) {
         // Returns the current map reference. updateEnvironment replaces the field with a new map
         // instead of changing this one, so a caller holding it keeps the older contents.
         return this.environmentMap;
      }
   }

   private String newCommandId() {
      return sessionPrefix + "@" + UUID.randomUUID();
   }

   private String quoteEcmaScript(String s) {
      // Escapes for an ECMAScript string literal and wraps in quotes; for example, a"b becomes
      // "a\"b".
      return "\"" + StringEscapeUtils.escapeEcmaScript(s) + "\"";
   }

   // The quoted id printed after the command marks the end of its output.
   private String sendCommandWithId(String commandId, String command) {
      this.stdinWriter.println(command);
      this.stdinWriter.flush();
      try {
         Thread.sleep(10L);
      } catch (InterruptedException e) {
         // Restores the interrupt flag; the id is still sent, so the reader waiting for it is not
         // left hanging.
         Thread.currentThread().interrupt();
      }
      this.stdinWriter.println(this.quoteEcmaScript(commandId));
      this.stdinWriter.flush();
      // Returns the id unchanged so callers can pass the result straight to executeRaw, as
      // sendRedirectSetup and fetchState do.
      return commandId;
   }

   /**
    * Receives the id written after the command; consumer and cancellationChecker may be null,
    * since execute passes null for both.
    */
   protected abstract ShellOutput executeRaw(String commandId, Consumer<String> consumer, BooleanSupplier cancellationChecker);

   protected String getRedirectPreamble() {
      return "__t3_redirect_queries = true;\n";
   }

   /**
    * When shouldRedirect is false the builder stays empty and nothing is sent, so there is no
    * extra round trip. When it is true, the preamble and the message go out as one command under
    * their own id and are read synchronously. executeAndWait already holds commandLock when it
    * calls this, and the monitor is reentrant.
    */
   private void sendRedirectSetup(boolean shouldRedirect, Consumer consumer, BooleanSupplier cancellationChecker) {
      synchronized(this.commandLock) {
         StringBuilder commandBuilder = new StringBuilder();
         if (shouldRedirect) {
            commandBuilder.append(this.getRedirectPreamble());
            // trimToEmpty turns a null message into "", so the JS variable is always assigned a
            // string.
            String errorMessage = StringUtils.trimToEmpty(this.queryRedirectMessage);
            commandBuilder.append("__t3_query_redirect_not_available_message = \"").append(StringEscapeUtils.escapeEcmaScript(errorMessage)).append("\";\n");
         }

         if (commandBuilder.length() > 0) {
            String commandId = this.newCommandId();
            this.executeRaw(this.sendCommandWithId(commandId, commandBuilder.toString()), consumer, cancellationChecker);
         }

      }
   }

   /**
    * Each value must be a list of lists of strings holding key, value and an optional description.
    * For example, {"hosts": [["a","b"],["c","d","e"]]} becomes hosts → [(a,b,""), (c,d,e)]. A
    * shorter item or a non-string throws. The new map is built outside the lock and swapped in
    * under stateLock, so readers never see a half-built map.
    */
   private void updateEnvironment(Document envRoot) {
      if (envRoot == null) {
         return;
      }

      Map envMap = new HashMap();
      Iterator entryIterator = envRoot.entrySet().iterator();

      while(entryIterator.hasNext()) {
         Entry entry = (Entry)entryIterator.next();
         List itemList = (List)entry.getValue();
         List newItemList = new ArrayList();
         Iterator itemIterator = itemList.iterator();

         while(itemIterator.hasNext()) {
            List item = (List)itemIterator.next();
            String key = (String)item.get(0);
            String value = (String)item.get(1);
            String description = "";
            if (item.size() > 2) {
               description = (String)item.get(2);
            }

            newItemList.add(new OverviewContent(key, value, description));
         }

         envMap.put((String)entry.getKey(), newItemList);
      }

      synchronized(this.stateLock) {
         this.environmentMap = envMap;
      }
   }

   /**
    * Logs the RuntimeException and returns null, and fetchState treats null as "no state
    * received".
    */
   protected DocumentRoot parseDocument(String json) {
      DocumentRoot document = null;

      try {
         document = this.parser.parse(json, false);
      } catch (RuntimeException e) {
         Logger.error(e, "Unable to parse '" + json + "'.");
      }

      return document;
   }

   /**
    * Sends a call such as __t3_getState(true, false, true) and parses the JSON in its output. It
    * returns the redirect QueryRequest, or null when there is none, when the call is cancelled or
    * when the JSON cannot be parsed; in those null cases the status and environment are left
    * unchanged.
    */
   private QueryRequest fetchState(boolean status, boolean environment, boolean queryRedirection, Consumer consumer, BooleanSupplier cancellationChecker) throws ShellExecutionException, CollationException {
      long t1 = System.currentTimeMillis();
      StringBuilder c = new StringBuilder();
      c.append("__t3_getState(");
      c.append(status);
      c.append(", ");
      c.append(environment);
      c.append(", ");
      c.append(queryRedirection);
      c.append(")\n");
      ShellOutput rawOutput;
      synchronized(this.commandLock) {
         String commandId = this.newCommandId();
         rawOutput = this.executeRaw(this.sendCommandWithId(commandId, c.toString()), consumer, cancellationChecker);
      }

      if (cancellationChecker != null && cancellationChecker.getAsBoolean()) {
         return null;
      } else {
         String json = this.extractJson(rawOutput.getText());
         DocumentRoot document = this.parseDocument(json);
         if (document == null) {
            return null;
         } else {
            QueryRequest queryRequest = null;
            if (status) {
               DocumentEventListener statusNode = document.getField("status");
               synchronized(this.stateLock) {
                  // Replaces the whole status object under stateLock, tagged with this instance's
                  // id.
                  this.shellStatus = new ShellStatus(this.instanceId, (Boolean)statusNode.getField("statusOk").getValue(), (String)statusNode.getField("host").getValue(), (String)statusNode.getField("db").getValue(), (String)statusNode.getField("users").getValue(), (String)statusNode.getField("prompt").getValue(), ReadPreferenceMode.fromString((String)statusNode.getField("readPrefMode").getValue()), (String)statusNode.getField("readPrefTagSets").getValue());
               }
            }

            DocumentEventListener queryRedirectionNode;
            // The same variable holds the environment node here; a node that is not an ObjectField
            // leaves environmentMap unchanged.
            if (environment) {
               queryRedirectionNode = document.getField("environment");
               if (queryRedirectionNode instanceof ObjectField) {
                  this.updateEnvironment(t3.utils.mongo.ShellValueConverter.toDocument((ObjectField)queryRedirectionNode));
               }
            }

            if (queryRedirection) {
               queryRedirectionNode = document.getField("redirect");
               if (queryRedirectionNode instanceof ObjectField) {
                  queryRequest = QueryRequest.fromDocument(t3.utils.mongo.ShellValueConverter.toDocument((ObjectField)queryRedirectionNode));
               }
            }

            long t2 = System.currentTimeMillis();
            Logger.info("Update of shell state took " + (t2 - t1) + "ms");
            return queryRequest;
         }
      }
   }

   /**
    * Cuts from the first "{" to the last "}" inclusive, so text the shell prints around the JSON
    * is dropped. For example, "> {\"a\":1}\nok" gives {"a":1}. Output with no braces gives null.
    */
   protected String extractJson(String shellOutput) {
      if (shellOutput == null) {
         return null;
      } else {
         int firstBrace = shellOutput.indexOf("{");
         int lastBrace = shellOutput.lastIndexOf("}");
         if (firstBrace >= 0 && lastBrace > 0 && lastBrace < shellOutput.length()) {
            return shellOutput.substring(firstBrace, lastBrace + 1);
         } else {
            return null;
         }
      }
   }

   /**
    * The path must already be escaped for a JS string, as start does; it appears three times, in
    * the load call and in both messages.
    */
   protected String buildLoadRcCommand(String path) {
      String format = "if(load(\"%s\")) {print(\"Loaded rc file: '%s'\")} else {print(\"Failed to load rc file: '%s'\")}\n";
      return String.format(format, path, path, path);
   }

   /**
    * The reader task is submitted before the command is written, so output is consumed on the pool
    * thread while this thread sends and then blocks on the Future. Holding commandLock for the
    * whole method keeps the setup, the command and the state fetch of one call from interleaving
    * with another.
    */
   private ShellOutput executeAndWait(ShellCommand command, Consumer consumer, BooleanSupplier cancellationChecker) throws ShellExecutionException, CollationException {
      Logger.debug("Executing '" + command + "'");
      long t1 = System.currentTimeMillis();
      // Output of the redirect setup and state commands is thrown away instead of reaching the
      // caller's consumer.
      Consumer ignore = (x) -> {
      };
      synchronized(this.commandLock) {
         boolean shouldRedirect = command.isRedirectQueries();
         if (this.extensionsLoaded) {
            this.sendRedirectSetup(shouldRedirect, ignore, cancellationChecker);
         }

         String commandId = this.newCommandId();
         Future f = this.outputReaderPool.submit(() -> {
            return this.executeRaw(commandId, consumer, cancellationChecker);
         });
         this.sendCommandWithId(commandId, command.getCommand());
         ShellOutput th;
         try {
            th = (ShellOutput)f.get();
         } catch (InterruptedException e) {
            th = new ShellOutput("", this.shellStatus);
         } catch (ExecutionException e) {
            Logger.error(e.getCause());
            th = new ShellOutput("", this.shellStatus);
         }

         long t2 = System.currentTimeMillis();
         Logger.info("Execution took " + (t2 - t1) + "ms");
         // If cancellation happens after the reader returns, the caller gets "Cancelled" text, not
         // the output that was read.
         if (this.running && this.extensionsLoaded) {
            if (cancellationChecker != null && cancellationChecker.getAsBoolean()) {
               return new ShellOutput("Cancelled", this.shellStatus);
            } else {
               boolean updateStatus = command.isFetchShellStatus();
               boolean updateEnvironment = command.isFetchShellEnvironment();
               // For example, a command asking for status before initializeShell has run skips the
               // fetch and returns the raw output.
               if (this.statusFetchEnabled && (shouldRedirect || updateStatus || updateEnvironment)) {
                  QueryRequest queryRequest = this.fetchState(updateStatus, updateEnvironment, shouldRedirect, ignore, cancellationChecker);
                  String shellOutput = th.getText();
                  Duration duration = th.getDuration();
                  // The rebuilt output keeps the text and duration, and adds the status just
                  // refreshed plus the redirect request, which may be null.
                  th = new ShellOutput(shellOutput, duration, this.shellStatus, queryRequest);
                  return th;
               } else {
                  return th;
               }
            }
         } else {
            return th;
         }
      }
   }

   private void setRedirectMessage(String queryRedirectMessage) {
      synchronized(this.commandLock) {
         this.queryRedirectMessage = queryRedirectMessage;
      }

   }

   /**
    * describeStaleConnection returns null when the host and user are unchanged, which clears the
    * message.
    */
   private void refreshRedirectMessage() {
      String message = this.describeStaleConnection();
      if (this.queryRedirectDisabled) {
         this.setRedirectMessage(null);
      } else {
         this.setRedirectMessage(message);
      }

   }

   /**
    * Returns "Busy" if another call is in progress. Any exception is reported to eventLog, when
    * one is given, and turns into "Query execution failed". busy is cleared in finally on every
    * path.
    */
   public ShellOutput executeGuarded(ShellCommand command, Consumer consumer, BooleanSupplier cancellationChecker, ProgressListener eventLog) {
      try {
         if (this.busy) {
            ShellOutput output = new ShellOutput("Busy", this.shellStatus);
            return output;
         }

         this.busy = true;
         ShellOutput shellOutput = this.executeAndWait(command, consumer, cancellationChecker);
         // startupResult is still null while start itself runs commands, so startup commands skip
         // this step, which needs the startup status.
         if (this.startupResult != null) {
            this.refreshRedirectMessage();
         }

         return shellOutput;
      } catch (Exception e) {
         if (eventLog != null) {
            eventLog.accept("Error Executing Shell Command", "Encountered an error when executing shell command:", e);
         }
      } finally {
         this.busy = false;
      }

      return new ShellOutput("Query execution failed", this.shellStatus);
   }

   public String describeStaleConnection() {
      ShellStatus currentStatus = this.getStatus();
      ShellStatus startupStatus = this.startupResult.getStatus();
      String host = currentStatus.getHost();
      String oldHost = startupStatus.getHost();
      if (!oldHost.equals(host)) {
         return "MongoDB host changed from ('" + oldHost + "') to ('" + host + "').";
      } else {
         String user = currentStatus.getUser();
         if (StringUtils.isBlank(user)) {
            user = "<none>";
         }

         String oldUser = "<none>";
         if (StringUtils.isNotBlank(this.connection.getUserName())) {
            oldUser = this.connection.getUserName();
         }

         if (!oldUser.equals(user)) {
            return "MongoDB user changed from ('" + oldUser + "') to ('" + user + "').";
         } else {
            return null;
         }
      }
   }

   public boolean hasAuthenticatedUser() {
      return StringUtils.isNotBlank(this.connection.getUserName());
   }

   /**
    * An IOException from one tunnel is logged and the others are still closed; the list is then
    * set to null, so a second call does nothing.
    */
   protected void closeTunnels() {
      if (this.sshTunnels != null) {
         this.sshTunnels.forEach((x) -> {
            try {
               x.close();
            } catch (IOException e) {
               Logger.warn(e);
            }

         });
         this.sshTunnels.clear();
         this.sshTunnels = null;
      }

   }

   /**
    * Clears running before terminating, so the exit listener's own shutdown(false) call finds it
    * false and returns at once.
    */
   public void shutdown(boolean waitForExit) {
      if (this.running) {
         this.running = false;
         if (waitForExit) {
            this.process.terminateAndWait();
         } else {
            this.process.terminate();
         }

         this.closeTunnels();
      }

   }

   public void disableRedirect() {
      this.queryRedirectDisabled = true;
      this.setRedirectMessage(null);
   }

   public void enableRedirect(String message) {
      this.queryRedirectDisabled = false;
      this.setRedirectMessage(message);
   }

   public ShellOutput runScript(String script) {
      return this.runCommand(script, false);
   }

   /**
    * Turns status fetching on, then sends an empty script that asks for status and environment, so
    * the only effect is the state round trip; that output, with its status, goes into the buffer.
    */
   protected void initializeShell(ShellOutputBuffer outputBuffer, ProgressMonitor progressMonitor) {
      String task = "Initializing shell";
      progressMonitor.beginSubTask(task);
      this.statusFetchEnabled = true;
      ShellOutput jsonOutput = this.execute(new ShellCommand("", true, true));
      outputBuffer.appendOutput(jsonOutput);
      progressMonitor.endTask(task, true, false);
   }

   /**
    * An interrupt ends the pause early and is only logged.
    */
   protected void pause(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         Logger.debug(e, "Interrupted during inter read pause.");
      }

   }

   /**
    * Fails with "No server found" before anything is launched if neither the supplier nor the
    * connection provides a server. For an X509 connection with an encrypted key, it writes a
    * decrypted key file first and removes it once the shell has printed output or after at most 5
    * seconds. If the shell reports no status after configureShell, start throws and includes the
    * shell's startup output.
    */
   public void start(ProgressMonitor progressMonitor) throws Exception {
      List servers = null;
      if (this.serverSupplier != null) {
         t3.utils.connman.model.AuthMethod server = (t3.utils.connman.model.AuthMethod)this.serverSupplier.get();
         if (server != null) {
            servers = Collections.singletonList(new ServerAddress(server.getHost(), server.getPort()));
         }
      }

      ConnectionInfo settings = new ConnectionInfo(this.connection.getConnectionInfo());
      if (servers == null) {
         servers = (List)this.connection.getServers().stream().map((h) -> {
            return new ServerAddress(h.getHost(), h.getPort());
         }).collect(Collectors.toList());
      }

      String starting = "Starting shell";
      progressMonitor.beginTask(starting);
      Logger.debug("Starting MongoShellImpl to {0}", new Object[]{StringUtils.join(servers, ",")});
      if (servers.isEmpty()) {
         throw new Exception("No server found");
      } else {
         boolean needsDecryption = this.connection.getConnectionInfo().getAuthMechanism().equals(AuthMechanism.X509) && this.connection.getConnectionInfo().isClientKeyEncrypted();
         ResourceHandle decryptedClientCert = null;
         if (needsDecryption) {
            decryptedClientCert = this.createDecryptedKeyFile(settings);
         }

         try {
            this.process = this.processFactory.start(settings);
         } catch (IOException e) {
            // When the launch fails, the decrypted key file is wiped and deleted before the start
            // failure message is thrown.
            if (decryptedClientCert != null) {
               decryptedClientCert.close();
            }

            throw new Exception(this.getStartFailureMessage());
         }

         if (needsDecryption) {
            // Wait until the shell prints something before the decrypted key file is removed.
            int delay = 50;

            int countDown;
            // Polls every 50 ms while no stdout bytes are available, for up to 5000 ms, which is
            // 100 sleeps, and then closes the key file either way.
            for(countDown = 5000; this.process.getInputStream().available() == 0 && countDown > 0; countDown -= delay) {
               Thread.sleep((long)delay);
            }

            decryptedClientCert.close();
         }

         progressMonitor.endTask(starting, true, false);
         this.running = true;
         OutputStreamWriter writer = new OutputStreamWriter(this.process.getOutputStream(), StandardCharsets.UTF_8);
         this.stdinWriter = new PrintWriter(writer, true);
         InputStreamReader inputReader = new InputStreamReader(this.process.getInputStream(), StandardCharsets.UTF_8);
         // Reads stdout through a buffer of 131072 chars.
         this.stdoutReader = new BufferedReader(inputReader, 131072);
         this.outputReaderPool = Executors.newCachedThreadPool(NamedThread.newFactory("shell_output_reader"));
         this.process.addExitListener(() -> {
            this.shutdown(false);
         });
         this.process.addExitListener(this.closeCallback);
         ShellOutputBuffer outputBuffer = new ShellOutputBuffer();
         String mongoRcPath = settings.getMongoRcPath();
         // Runs only when loading is enabled and the path is non-empty. statusFetchEnabled is
         // still false at this point, so the status flag on this command does not trigger a fetch.
         if (settings.isLoadMongoRc() && !Strings.isNullOrEmpty(mongoRcPath)) {
            String loadRcTask = "Loading mongorc.js file: " + mongoRcPath;
            progressMonitor.beginTask(loadRcTask);
            Logger.debug("Loading mongorc.js file: {0}", new Object[]{mongoRcPath});
            String escapedMongoRcPath = Escapes.JAVASCRIPT_STRING.escape(mongoRcPath);
            String command = this.buildLoadRcCommand(escapedMongoRcPath);
            ShellOutput jsonOutput = this.execute(new ShellCommand(command, true));
            outputBuffer.appendOutput(jsonOutput);
            progressMonitor.endTask(loadRcTask, true, false);
         }

         String extensions = "Loading " + app.utils.FeatureFlags2.getAppName() + " shell extensions";
         progressMonitor.beginTask(extensions);
         // If the script cannot be read, extensionsLoaded stays false and startup continues
         // without redirect setup or state fetches.
         String megaUtils = this.loadMegaUtils();
         if (megaUtils != null) {
            ShellOutput jsonOutput = this.runScript(megaUtils);
            outputBuffer.appendOutput(jsonOutput);
            this.extensionsLoaded = true;
         }

         this.loadShellExtensions();
         progressMonitor.endTask(extensions, true, false);
         this.configureShell(this.connection, this.shellConfig, servers, outputBuffer, progressMonitor);
         this.startupResult = outputBuffer.toShellOutput();
         if (this.startupResult.getStatus() == null) {
            throw new Exception("Could not get status from the shell process.\nPlease check that the configured executable is a valid MongoDB Shell.\n\nThe shell printed the following output during its startup which might help you diagnose the issue:\n\n" + this.startupResult.getText());
         }
      }
   }

   protected abstract void loadShellExtensions();

   protected abstract void configureShell(Connection2 connection, String shellConfig, List<ServerAddress> servers, ShellOutputBuffer outputBuffer, ProgressMonitor progressMonitor) throws TunnelException;

   /**
    * Only IOException is caught. Guava's Resources.getResource throws IllegalArgumentException for
    * a missing resource, and that escapes out of start.
    */
   private String loadMegaUtils() {
      String megaUtils = null;

      try {
         URL megaUtilsResource = Resources.getResource(this.getMegaUtilsResource());
         megaUtils = Resources.toString(megaUtilsResource, StandardCharsets.UTF_8);
      } catch (IOException e) {
         Logger.error(e, "Unable to load mega shell utils.");
      }

      return megaUtils;
   }

   protected abstract String getMegaUtilsResource();

   /**
    * Asks the user first and throws if they decline. It then decrypts the certificate chain and
    * key with the passphrase, writes them as PEM to a new temp file, points settings at that file
    * and clears the passphrase, so the shell reads an unencrypted key. The returned handle wipes
    * the channel, closes it and deletes the file.
    */
   protected ResourceHandle createDecryptedKeyFile(ConnectionInfo c) throws Exception {
      this.confirmPassphrase();
      char[] passphrase = c.getClientKeyPassphrase().reveal().toCharArray();
      Path tempFile = Files.createTempFile("s3t-", ".key");
      FileChannel tempFileChannel = FileChannel.open(tempFile, StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.SYNC);

      String keyString;
      try {
         Pair certAndKey = PemUtils.decryptCertificateAndKey(c.getClientCertificateFile(), passphrase);
         keyString = PemUtils.toPem((List)certAndKey.getFirst(), (List)certAndKey.getSecond());
      } catch (CertificateException e) {
         throw new Exception("Unable to decrypt client certificate");
      }

      tempFileChannel.write(ByteBuffer.wrap(keyString.getBytes()));
      c.setClientKeyPassphrase((char[])null, false);
      c.setClientCertificateFile(tempFile.toString());
      // Closing the handle overwrites and deletes the decrypted key file.
      return () -> {
         SafeFiles.wipeChannel(tempFileChannel);
         tempFileChannel.close();
         Files.delete(tempFile);
      };
   }

   private String getDecryptionPrompt() {
      return "The private key of the client certificate you have chosen is encrypted using a passphrase. To start IntelliShell with an encrypted private key, a temporary file must be created containing the decrypted private key to pass to the MongoDB Shell. After starting IntelliShell, " + app.utils.FeatureFlags2.getAppName() + " will immediately overwrite and erase the file.\n\n" + "Depending on the type of disk however, this may still leave traces of your decrypted private key on disk, even after overwriting and erasing the file.\n\n" + "Do you want " + app.utils.FeatureFlags2.getProductName() + " to create a temporary decrypted client certificate to start IntelliShell?";
   }

   /**
    * The text points to the global preferences or to the connection settings, depending on
    * isUsingGlobalShellSettings, and the menu name depends on Platform2.isMac.
    */
   protected String getStartFailureMessage() {
      return "Warning: " + app.utils.FeatureFlags2.getAppName() + " was unable to start the MongoDB Shell executable.\n\n" + "This is an executable called '" + this.getExecutableName() + "' on Mac and Linux systems or \n'" + this.getExecutableName() + ".exe' on Windows systems.\n\n" + "Attempted to execute:\n" + Joiner.on(' ').join(this.processFactory.getConfig().getCommandLine()) + "\n\n" + "Please review the settings on the 'IntelliShell' page in the " + (this.connection.getConnectionInfo().isUsingGlobalShellSettings() ? "'Preferences...' dialog,\nwhich is accessible from the " + (Platform2.isMac() ? "'" + app.utils.FeatureFlags2.getAppName() + "' application" : "'Edit'") + " menu.\n" : "'Connection Settings' dialog,\nwhich is accessible from the 'Connection Manager'");
   }

   protected abstract String getExecutableName();

   /**
    * The dialog runs on the SWT UI thread through syncExec, and the one-element array carries its
    * result out of the lambda. Only 0, the "Yes" option, continues; -1 or any other value throws.
    */
   protected void confirmPassphrase() throws Exception {
      int[] rc = new int[]{-1};
      Display.getDefault().syncExec(() -> {
         rc[0] = MessageBoxes.showCheckedOptions(Display.getDefault().getActiveShell(), "Client certificate private key is passphrase encrypted", this.getDecryptionPrompt(), 4, "intellishell.decrypt_private_key", new String[]{"Yes", "Cancel"}, 1, 1);
      });
      if (rc[0] != 0) {
         throw new Exception("Client certificate private key is passphrase encrypted.");
      }
   }
}
