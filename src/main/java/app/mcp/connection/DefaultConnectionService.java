/*
 * Serves connection lookups and connection opening for MCP tool calls. All reads of
 * connectionStates and every open request are run on the SWT UI thread through asyncExec, and the
 * calling thread waits on a latch or future. Saved connection details come from the registry,
 * filtered to non-hidden entries. Whether a connection is open comes from the UI's connection
 * selection. Opening is deduplicated per connection id through a map of in-flight futures and
 * capped by a semaphore, so a second caller for the same id waits on the first attempt's result.
 * Failures come back as result values, empty lists or empty Optionals.
 */
package app.mcp.connection;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionSelection;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import t3.utils.connman.model.AuthMethod;

public class DefaultConnectionService implements ConnectionService {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * threads that skip the lock.
     */
    private static volatile DefaultConnectionService instance;

    /**
     * Bounds how long a connect caller waits for the UI thread to finish opening, and is also
     * quoted in the timeout message.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 60;

    /**
     * Number of distinct connections that may be opening at once; a further caller gets an
     * immediate busy result rather than queuing.
     */
    private static final int MAX_CONCURRENT_CONNECTS = 3;

    private final ConnectionRegistry connectionManager;
    /**
     * Read only inside runnables handed to the UI thread below.
     */
    private final ConnectionSelection connectionStates;
    /**
     * May be null or disposed; each UI-thread path checks this first and reports not open or
     * failure instead of waiting.
     */
    private final Display display;
    /**
     * Holds at most one future per connection id while an attempt is in flight; the owning attempt
     * removes its entry when it ends.
     */
    private final ConcurrentMap<UUID, CompletableFuture<ConnectionResult>> pendingConnects = new ConcurrentHashMap<>();
    private final Semaphore connectPermits = new Semaphore(MAX_CONCURRENT_CONNECTS);

    /**
     * Package-private; getInstance is the public way to get one wired to the application window
     * and default display.
     */
    DefaultConnectionService(ConnectionRegistry connectionManager, ConnectionSelection connectionStates, Display display) {
        this.connectionManager = connectionManager;
        this.connectionStates = connectionStates;
        this.display = display;
    }

    /**
     * The connection selection is read once here and kept in a final field for the singleton's
     * life.
     */
    public static DefaultConnectionService getInstance() {
        if (instance == null) {
            synchronized (DefaultConnectionService.class) {
                if (instance == null) {
                    instance = new DefaultConnectionService(ConnectionRegistry.create(),
                        AppWindow.getInstance().getConnectionSelection(),
                        Display.getDefault());
                }
            }
        }
        return instance;
    }

    @Override
    public List<ConnectionSummary> listConnections() {
        try {
            // Keeps the registry's order, so summaries come back in that order minus hidden
            // entries.
            List<ConnectionInfo> orderedConnections = connectionManager.getConnections().stream()
                .filter(info -> !info.isHidden())
                .toList();
            // Resolves open state for all listed connections in one UI-thread pass rather than one
            // round trip per entry.
            Set<UUID> openIds = resolveOpenStates(orderedConnections);
            return orderedConnections.stream()
                .map(info -> new ConnectionSummary(
                    info.getId(),
                    info.getName(),
                    openIds.contains(info.getId()),
                    describeAuthMethod(info)
                ))
                .toList();
        } catch (Exception e) {
            // Any failure, including from the registry, yields an empty list, so the tool shows no
            // connections rather than an error.
            Logger.error(e, "Failed to list connections for MCP");
            return Collections.emptyList();
        }
    }

    @Override
    public Optional<Connection2> findOpenConnection(UUID connectionId) {
        // Empty when the connection is not open, the display is unusable, or the UI thread did not
        // answer within 500 ms.
        return Optional.ofNullable(getOpenConnection(connectionId));
    }

    @Override
    public Optional<Connection2> findOpenConnectionByName(String name) {
        // A null name matches nothing. With duplicate names only the first visible one in registry
        // order is used. A matching but closed connection gives empty because map drops the null.
        return findFirstConnection(info -> name != null && name.equals(info.getName()))
            .map(info -> getOpenConnection(info.getId()));
    }

    @Override
    public Optional<ConnectionInfo> findConnectionInfo(UUID connectionId) {
        // A null id makes equals throw inside the stream, which findFirstConnection catches and
        // turns into empty.
        return findFirstConnection(info -> connectionId.equals(info.getId()));
    }

    /**
     * Shared by the name and id lookups: hidden entries are never matched, and registry failures
     * are logged and become empty.
     */
    private Optional<ConnectionInfo> findFirstConnection(Predicate<ConnectionInfo> condition) {
        try {
            return connectionManager.getConnections().stream()
                .filter(info -> !info.isHidden())
                .filter(condition)
                .findFirst();
        } catch (Exception e) {
            Logger.error(e, "Failed to find connection for MCP");
            return Optional.empty();
        }
    }

    @Override
    public ConnectionResult connect(UUID connectionId) {
        Optional<ConnectionInfo> connInfoOpt = findConnectionInfo(connectionId);
        if (connInfoOpt.isEmpty()) {
            return new ConnectionResult(false, "Connection not found: " + connectionId);
        }

        String connectionName = connInfoOpt.get().getName();

        // Checked first so an already open connection gets a success result without taking a
        // permit or touching pendingConnects.
        if (isOpen(connectionId)) {
            return new ConnectionResult(true, "Connection '" + connectionName + "' is already open");
        }

        return connectWithLimit(connectionId, connectionName);
    }

    private boolean isOpen(UUID connectionId) {
        return getOpenConnection(connectionId) != null;
    }

    private ConnectionResult connectWithLimit(UUID connectionId, String connectionName) {
        // putIfAbsent lets exactly one caller per id register its future and become the owner that
        // starts the attempt and later removes the entry.
        CompletableFuture<ConnectionResult> newFuture = new CompletableFuture<>();
        CompletableFuture<ConnectionResult> existing = pendingConnects.putIfAbsent(connectionId, newFuture);
        // Another caller owns an attempt for this id, so this one waits for that outcome and takes
        // no permit.
        if (existing != null) {
            return awaitPendingConnect(existing, connectionName);
        }

        // The slot is claimed before the permit check, so when permits run out the future is
        // completed with the busy result first; callers that joined in between receive that same
        // result instead of hanging.
        if (!connectPermits.tryAcquire()) {
            ConnectionResult busy = new ConnectionResult(false,
                "Too many concurrent connection attempts. Please wait and retry.");
            newFuture.complete(busy);
            // Two-argument remove only drops this call's own future, never one registered by
            // another caller.
            pendingConnects.remove(connectionId, newFuture);
            return busy;
        }

        try {
            // startConnect only queues work on the UI thread, so the wait for the result happens
            // here on the future.
            startConnect(connectionId, connectionName, newFuture);
            return newFuture.get(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            ConnectionResult timeout = new ConnectionResult(false,
                "Connection timed out for '" + connectionName + "' (" + CONNECT_TIMEOUT_SECONDS
                + "s). The connection may require authentication or an SSH tunnel.");
            // Completing with the timeout result releases joined callers at once; if the UI task
            // finishes later, its complete call is ignored because the future is already done.
            newFuture.complete(timeout);
            return timeout;
        } catch (ExecutionException e) {
            // Prefers the cause's message so the text shows the underlying error rather than the
            // wrapper's.
            String cause = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
            return new ConnectionResult(false, "Connection failed for '" + connectionName + "': " + cause);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees it.
            Thread.currentThread().interrupt();
            return new ConnectionResult(false, "Connection interrupted for '" + connectionName + "'");
        } finally {
            // The permit was taken just before the try, so releasing it here balances it on every
            // exit. Removing the entry lets the next connect for this id start fresh.
            connectPermits.release();
            pendingConnects.remove(connectionId, newFuture);
        }
    }

    /**
     * Normally ends when the owner completes the shared future, including with the owner's timeout
     * result; a joiner holds neither a permit nor the map entry.
     */
    private ConnectionResult awaitPendingConnect(CompletableFuture<ConnectionResult> future, String connectionName) {
        try {
            return future.get(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            return new ConnectionResult(false,
                "Connection attempt timed out for '" + connectionName + "'");
        } catch (ExecutionException e) {
            String cause = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
            return new ConnectionResult(false, "Connection failed for '" + connectionName + "': " + cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ConnectionResult(false, "Connection interrupted for '" + connectionName + "'");
        }
    }

    private void startConnect(UUID connectionId, String connectionName,
                              CompletableFuture<ConnectionResult> future) {
        // A null or disposed display fails at once instead of leaving the owner waiting out the
        // full timeout.
        if (display != null && !display.isDisposed()) {
            try {
                // Each branch inside completes the future, so the owner is released as soon as the
                // open returns or throws.
                display.asyncExec(() -> {
                    try {
                        // A null return is reported as cancelled or failed; any non-null
                        // connection counts as success.
                        Connection2 conn = AppWindow.getInstance().getConnectionController().openConnection(connectionId, true);
                        if (conn != null) {
                            future.complete(new ConnectionResult(true,
                                "Successfully connected to '" + connectionName + "'"));
                        } else {
                            future.complete(new ConnectionResult(false,
                                "Failed to connect to '" + connectionName + "'. Connection was cancelled or failed."));
                        }
                    } catch (Exception e) {
                        Logger.error(e, "Failed to connect to {} via UI thread", connectionId);
                        future.complete(new ConnectionResult(false,
                            "Failed to connect to '" + connectionName + "': " + e.getMessage()));
                    }
                });
            } catch (SWTException e) {
                // asyncExec throws SWTException if the display was disposed after the check above;
                // the future is still completed so the owner does not wait out the timeout.
                Logger.warn("Display disposed while initiating connection for {}", connectionId);
                future.complete(new ConnectionResult(false, "Display disposed during connection attempt"));
            }
        } else {
            future.complete(new ConnectionResult(false, "Display not available"));
        }
    }

    /**
     * Uses the first method's label plus a count of the rest. For example, three methods whose
     * first label is A give "A (+2 more)", one gives just "A", and none gives "unknown".
     */
    private String describeAuthMethod(ConnectionInfo info) {
        java.util.List<AuthMethod> methods = info.getAuthMethods();
        if (methods.isEmpty()) {
            return "unknown";
        }
        String primary = methods.get(0).getLabel();
        if (methods.size() == 1) {
            return primary;
        }
        return primary + " (+" + (methods.size() - 1) + " more)";
    }

    private Set<UUID> resolveOpenStates(List<ConnectionInfo> orderedConnections) {
        // Without a usable display nothing is reported open, so the listing still returns with
        // every entry marked closed.
        if (display == null || display.isDisposed()) {
            Logger.warn("Display not available; reporting all connections as disconnected");
            return Collections.emptySet();
        }

        // Starts as the empty set, so a timeout or interrupt reports all connections as closed
        // rather than returning null.
        AtomicReference<Set<UUID>> resultRef = new AtomicReference<>(Collections.emptySet());
        CountDownLatch latch = new CountDownLatch(1);
        try {
            // asyncExec returns at once; the latch is what makes this thread wait for the UI
            // thread's answer.
            display.asyncExec(() -> {
                try {
                    // Filled inside the UI task and only then published through resultRef, so the
                    // caller never sees a partly filled set.
                    Set<UUID> openIds = new HashSet<>();
                    for (ConnectionInfo info : orderedConnections) {
                        if (connectionStates.findConnection(info.getId()) != null) {
                            openIds.add(info.getId());
                        }
                    }
                    resultRef.set(openIds);
                } finally {
                    // Counted down in finally so a failing lookup still frees the waiter early,
                    // leaving the empty default.
                    latch.countDown();
                }
            });
        } catch (SWTException e) {
            Logger.warn("Display disposed while resolving connection states");
            return Collections.emptySet();
        }
        try {
            // Waits at most 500 ms. If the UI thread takes longer, the empty default is returned
            // and the task's later result is not used by this call.
            if (!latch.await(500, TimeUnit.MILLISECONDS)) {
                Logger.warn("Timeout waiting for UI thread to resolve connection states");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return resultRef.get();
    }

    /**
     * The same UI-thread round trip as resolveOpenStates, for one id; null means not open, no
     * usable display, or no answer within 500 ms.
     */
    private Connection2 getOpenConnection(UUID connectionId) {
        if (display == null || display.isDisposed()) {
            return null;
        }

        AtomicReference<Connection2> connectionRef = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        try {
            display.asyncExec(() -> {
                try {
                    Connection2 connection = connectionStates.findConnection(connectionId);
                    connectionRef.set(connection);
                } finally {
                    latch.countDown();
                }
            });
        } catch (SWTException e) {
            Logger.warn("Display disposed while resolving connection {}", connectionId);
            return null;
        }

        try {
            if (!latch.await(500, TimeUnit.MILLISECONDS)) {
                Logger.warn("Timeout waiting for UI thread to resolve connection {}", connectionId);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // After a latch timeout the reference may still be unset, giving null; a late set by the
        // UI task does not change this call's return.
        return connectionRef.get();
    }
}
