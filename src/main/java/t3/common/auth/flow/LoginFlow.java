/*
 * Runs a PKCE authorization-code sign-in that can finish by two paths: the browser reaching the
 * local callback server, or a code passed to the ActivationSession code handler. Both paths call
 * exchangeCode to trade the code for tokens and account details. The first to complete result
 * wins, since completing a done future has no effect. The constructor wires both paths; startLogin
 * then opens the authorize URL, and getResult exposes the outcome.
 */
package t3.common.auth.flow;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.utils.URIBuilder;
import org.pmw.tinylog.Logger;

import t3.common.auth.AppWindow;
import t3.common.auth.ActivationSession;
import t3.common.auth.DeleteTaskListener;
import t3.common.account.AccountDetails;
import t3.common.auth.PanelHost;
import t3.common.auth.TokenExchangeResult;
import app.utils.FeatureFlags2;

public class LoginFlow {

    private final PanelHost config;
    private final CompletableFuture result = new CompletableFuture();
    private final PkceChallenge pkce = PkceChallenge.generate();
    private final String redirectUri;

    public LoginFlow(PanelHost config, String baseUrl, ActivationSession database) throws Exception {
        this.config = config;
        // The server receives result mapped to account details, which its handler waits on before
        // replying.
        LocalCallbackServer callbackServer = new LocalCallbackServer(result.thenApply(x -> ((DeleteTaskListener) x).getAccountDetails()));
        this.redirectUri = new URIBuilder(baseUrl).addParameter("s3t_callback", callbackServer.getCallbackUrl()).addParameter("s3t_version", FeatureFlags2.getInstance().getVersion()).build().toString();
        // If the future is still pending here, this runs later on the thread that completes it,
        // the handler's request thread, so the exchange finishes before the handler reads its
        // result.
        callbackServer.getCallbackFuture().whenComplete((code, e)-> {
            if (e != null) {
                Logger.warn(e);
                result.completeExceptionally((Throwable) e);
            } else {
                try {
                    result.complete(exchangeCode((String) code));
                } catch (Exception e1) {
                    Logger.warn(e1);
                    result.completeExceptionally(e1);
                }
            }
        });
        ExecutorService service = Executors.newSingleThreadExecutor();
        result.whenComplete((task, e) -> service.shutdown());
        database.addCodeHandler((listener)-> {
            // A code arriving after sign-in has finished is dropped. A failed exchange here only
            // fails the listener and leaves result open for the browser callback or another code.
            if (result.isDone()) {
                return;
            }
            service.submit(() -> {
                try {
                    result.complete(exchangeCode(listener.getCode()));
                    // No browser request will reach the callback now, so its server stops here.
                    callbackServer.stop();
                    listener.succeed(null);
                } catch (Exception e) {
                    Logger.warn(e);
                    listener.fail(e);
                }
            });
        });
    }

    private DeleteTaskListener exchangeCode(String code) throws IOException {
        AppWindow window = new AppWindow(config);
        // The verifier pairs with the challenge sent by startLogin because both come from the same
        // pkce instance, and redirectUri repeats the value sent in the authorize request.
        TokenExchangeResult tokenResult = window.exchangeToken(pkce.getVerifier(), redirectUri, code);
        AccountDetails account = window.fetchAccount(tokenResult.getAccessToken());
        return new DeleteTaskListener(account, tokenResult);
    }

    public void startLogin() throws Exception {
        String url = new URIBuilder(config.getAuthorizeUrl())
                .addParameter("audience", config.getAudience())
                .addParameter("scope", "openid profile email offline_access")
                .addParameter("response_type", "code")
                .addParameter("client_id", config.getClientId())
                .addParameter("identity_provider", config.getIdentityProvider())
                .addParameter("code_challenge", pkce.getChallenge())
                .addParameter("code_challenge_method", "S256")
                .addParameter("redirect_uri", redirectUri)
                .toString();
        BrowserLauncher launcher = new BrowserLauncher();
        if (!launcher.open(url)) {
            // Without a browser the sign-in would wait with no way on: the address is logged so it
            // can be opened by hand (the flow still takes the callback or a typed code).
            Logger.warn("No browser could be opened for the sign-in; open this address to continue: {}", url);
        }
    }


    public CompletableFuture getResult() {
        return result;
    }
}
