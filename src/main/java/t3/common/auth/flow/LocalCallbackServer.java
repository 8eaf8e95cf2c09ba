/*
 * Runs an embedded Jetty server on a free local port; its only mapped path, /authenticated, is
 * served by AuthenticatedHandler. That handler uses this object's two futures: it completes
 * callbackFuture with the received code and waits on result for the account details. The server
 * starts inside the constructor, so getCallbackUrl is valid once construction returns.
 */
package t3.common.auth.flow;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags2;

class LocalCallbackServer {
    private static final boolean daemon = false;
    private static final String callbackPath = "/authenticated";
    private final Server server;
    private final int port;
    final CompletableFuture result;
    final CompletableFuture callbackFuture = new CompletableFuture();

    public LocalCallbackServer(CompletableFuture result) throws Exception {
        this.result = result;
        // Port 0 lets the operating system pick a free port; the real number is read from the
        // first connector only after start().
        server = new Server(0);
        configureDaemon(server);
        ServerConnector connector = new ServerConnector(server);
        server.addConnector(connector);
        PathMappingsHandler handler = new PathMappingsHandler();
        handler.addMapping(PathSpec.from(callbackPath), new AuthenticatedHandler(this));
        server.setHandler(handler);
        server.start();
        port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    private static void configureDaemon(Server server) {
        // Run the server's threads as daemons where the thread pool allows it
        if (!(server.getThreadPool() instanceof QueuedThreadPool)) {
            Logger.warn("Cannot instruct Jetty server to run as daemon");
            return;
        }
        ((QueuedThreadPool)server.getThreadPool()).setDaemon(true);
    }

    public String getCallbackUrl() {
        return "http://127.0.0.1:" + port + callbackPath;
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public CompletableFuture getCallbackFuture() {
        return callbackFuture;
    }

    static boolean isTrustedOrigin(String origin) {
        // Trusts the vendor's hosts, and localhost only when the flag allows it
        try {
            String host = new URI(origin).getHost();
            if (host.endsWith(".vendor.example")) {
                return true;
            } else if (FeatureFlags2.isLocalhostAllowed() && host.equals("localhost")) {
                return true;
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        return false;
    }
}
