package t3.common.oidc.server;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/** Base handler that completes a future once a request has been handled */
public abstract class AsyncHandler extends Handler.Abstract {

    /**
     * Completed once, by the first request to reach this handler. Later calls to complete change
     * nothing.
     */
    private final CompletableFuture completion;

    public AsyncHandler() {
        completion = new CompletableFuture<>();
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        // The finally runs even when serve throws, so anyone waiting on the completion is released
        // whatever the outcome.
        try {
            // Let the subclasses handle all the serving
            return serve(request, response, callback);
        } finally {
            // Complete whenever the handling is finished. Successfully or not.
            completion.complete(null);
        }
    }

    public abstract boolean serve(Request request, Response response, Callback callback) throws Exception;

    public CompletableFuture getCompletion() {
        return completion;
    }

    /**
     * Subclasses may override this to hand out a future that actually finishes.
     */
    public CompletableFuture unsupportedFuture() {
        return CompletableFuture.failedFuture(new RuntimeException("Not supported"));
    }
}
