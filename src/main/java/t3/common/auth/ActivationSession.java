/*
 * Connects a code typed in the wizard with the sign-in flow. Flows register handlers;
 * activateWithCode wraps each code in a CodeRequest, hands it to every handler and returns the
 * request's future. The first succeed or fail settles that future.
 */
package t3.common.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * One activation attempt in the wizard. The sign-in flow started for it registers a code handler;
 * an activation code the user types (shown by the sign-in page in the browser) is handed to that
 * handler, which exchanges it just as a code arriving through the browser callback. The wizard
 * replaces the session when it starts over, and drops results that belong to an older one.
 */
public class ActivationSession {

	/** How long a typed code may wait for its exchange before the attempt counts as failed. */
	static final long CODE_TIMEOUT_SECONDS = 120;

	/**
	 * Copy-on-write, so handlers may register while a code is being handed out.
	 */
	private final List<Consumer<CodeRequest>> handlers = new CopyOnWriteArrayList<>();

	/**
	 * Registers the handler that exchanges typed codes; it receives each later code once.
	 */
	public void addCodeHandler(Consumer<CodeRequest> handler) {
		handlers.add(handler);
	}

	/**
	 * Hands a typed activation code to the sign-in flow of this session.
	 *
	 * @return completes when the flow has exchanged the code, or exceptionally when the code is
	 *         empty, no sign-in has started, the exchange failed, or it took too long
	 */
	public CompletableFuture<Object> activateWithCode(String code) {
		CodeRequest request = new CodeRequest(code);
		// A blank code fails at once, without reaching any handler or the timeout.
		if (code == null || code.isBlank()) {
			request.fail(new IllegalArgumentException("No activation code entered"));
			return request.getFuture();
		}
		// A snapshot, so a handler added meanwhile sees only later codes.
		List<Consumer<CodeRequest>> current = new ArrayList<>(handlers);
		if (current.isEmpty()) {
			request.fail(new IllegalStateException("The sign-in has not started yet"));
			return request.getFuture();
		}
		for (Consumer<CodeRequest> handler : current) {
			try {
				handler.accept(request);
			} catch (RuntimeException e) {
				// A throwing handler fails the request, but the remaining handlers still receive
				// it; their later reports are then ignored.
				request.fail(e);
			}
		}
		// orTimeout acts on the request's own future, so after 120 seconds it fails with a
		// TimeoutException, and a late succeed is ignored.
		return request.getFuture().orTimeout(CODE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	/**
	 * A typed code on its way to the sign-in flow; the flow reports the outcome with
	 * {@link #succeed(Object)} or {@link #fail(Throwable)} (the first report counts).
	 */
	public static final class CodeRequest {

		private final String code;
		private final CompletableFuture<Object> future = new CompletableFuture<>();

		CodeRequest(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		/**
		 * complete does nothing once the future is settled, which keeps the first report.
		 */
		public void succeed(Object result) {
			future.complete(result);
		}

		public void fail(Throwable error) {
			future.completeExceptionally(error);
		}

		CompletableFuture<Object> getFuture() {
			return future;
		}
	}
}
