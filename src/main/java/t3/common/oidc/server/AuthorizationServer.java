/*
 * Runs an embedded Jetty server that receives the OIDC callback and serves the result pages, on a
 * fixed port or on one the OS picks. The constructor wires a path mapping to the callback and page
 * handlers plus an error handler that redirects failures; start binds, first taking the shared
 * PortLock when the port is fixed. stop waits until any handler finishes a request or the timeout
 * passes, then stops Jetty and releases the lock, which frees it only when called on the thread
 * that acquired it.
 */
package t3.common.oidc.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags2;

public class AuthorizationServer {

    // Serialises use of the fixed port between server instances
    public static final PortLock portLock = new PortLock();
    private final ServerConfig config;
    private final Server server;
    private final PathMappingsHandler mappings;
    private final ServerConnector connector;
    private AsyncHandler errorPageHandler;
    private AsyncHandler staticPageHandler;
    /**
     * Kept so stop can wait on its completion and unsupportedFuture can delegate to it; assigned
     * in the constructor from createHandlers.
     */
    private AsyncHandler authCodeHandler;

    public AuthorizationServer(ServerConfig config) {
        this.config = config;

        QueuedThreadPool threadPool = createThreadPool();
        this.server = new Server(threadPool);
        this.connector = new ServerConnector(server);

        if (config.isDynamicPort()) {
            // Set to 0, so jetty finds an available one
            this.connector.setPort(0);
        } else {
            this.connector.setPort(config.getPort());
        }

        this.server.addConnector(connector);

        // Routes requests to the handlers by path
        this.mappings = new PathMappingsHandler();
        server.setHandler(mappings);

        setErrorHandler(new OidcErrorHandler(config));

        // Must run in the constructor because awaitHandlers reads all three handler fields that
        // this call sets.
        this.authCodeHandler = createHandlers();

        // Stop the server when the JVM shuts down
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                if (server.isRunning()) {
                    server.stop();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }));

    }

    /** Registers the callback and result page handlers and returns the callback handler */
    public AsyncHandler createHandlers() {
        RedirectUrlBuilder successUrl = buildRedirectUrl(config.getSuccessPath(), "success");
        RedirectUrlBuilder failureUrl = buildRedirectUrl(config.getFailurePath(), "failure");

        AuthCodeHandler authCodeHandler = new AuthCodeHandler(successUrl, failureUrl);

        addMapping(PathSpec.from(config.getCallbackPath()), authCodeHandler);

        this.staticPageHandler = new SuccessPageHandler(config.getSuccessPage());
        this.errorPageHandler = new ErrorPageHandler(config.getFailurePage());

        addMapping(PathSpec.from(config.getSuccessPath()), staticPageHandler);
        addMapping(PathSpec.from(config.getFailurePath()), errorPageHandler);

        return authCodeHandler;
    }

    /**
     * Local mode points at the local base URL with its path replaced by the result page path;
     * remote mode keeps the remote base URL and adds a status query parameter (success or failure)
     * and type=oidc instead.
     */
    private RedirectUrlBuilder buildRedirectUrl(String path, String status) {
        return config.isLocal()
                ? new RedirectUrlBuilder(config.getLocalBaseUrl()).setPath(path)
                : new RedirectUrlBuilder(config.getRemoteBaseUrl()).addStatus(status).addType("oidc");
    }

    protected QueuedThreadPool createThreadPool() {
        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setName(FeatureFlags2.getName() + ": Authorization Server");
        // Daemon threads, so a running server alone does not keep the JVM alive.
        threadPool.setDaemon(true);
        return threadPool;
    }

    public void addMapping(PathSpec pathSpec, Handler handler) {
        mappings.addMapping(pathSpec, handler);
    }

    public void setErrorHandler(Request.Handler handler) {
        this.server.setErrorHandler(handler);
    }

    public void start() throws Exception {
        if (config.isDynamicPort()) {
            // No need to acquire the lock, let's start it now
            this.server.start();
            // Stop the server when the JVM shuts down
            this.server.setStopAtShutdown(true);
            // Write down the bound port back to the config
            config.setBoundPort(connector.getLocalPort());
        } else {
            // Waits up to LOCK_TIMEOUT_MINUTES (five) for another instance on the same fixed port
            // to release it; on timeout the server is not started and an exception is thrown.
            if (portLock.tryAcquire(ServerConfig.LOCK_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
                this.server.start();
                // Stop the server when the JVM shuts down
                this.server.setStopAtShutdown(true);
            } else {
                throw new RuntimeException("Didn't manage to start the server on port: " + connector.getLocalPort());
            }

        }

    }

    public CompletableFuture unsupportedFuture() {
        return authCodeHandler.unsupportedFuture();
    }

    public String getClientId() {
        return config.getClientId();
    }

    public int getTimeout() {
        return config.getTimeout();
    }

    public void stop(long duration, TimeUnit unit) {
        awaitHandlers(duration, unit);

        try {
            if (this.server.isRunning()) {
                this.server.stop();
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // In finally so the lock is released even if stopping Jetty throws; PortLock.release
            // does nothing when the current thread does not hold the lock, as on the dynamic-port
            // path.
            portLock.release();
        }
    }

    private void awaitHandlers(long duration, TimeUnit unit) {
        try {
            // Returns once the first handler finishes a request, whatever its outcome, or after
            // the given duration, because completeOnTimeout completes the combined future with
            // null; stop(30, SECONDS) with no browser request waits the full 30 seconds.
            CompletableFuture.anyOf(
                    authCodeHandler.getCompletion(),
                    errorPageHandler.getCompletion(),
                    staticPageHandler.getCompletion()
            )
            .completeOnTimeout(null, duration, unit)
            .get();
        } catch (InterruptedException | ExecutionException e) {
            Logger.error(e);
        }
    }
}
