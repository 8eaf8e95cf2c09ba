/*
 * Answers the success path with a fixed HTML page read from the classpath on each request and sent
 * as an OK response; a read or send failure is logged and the request is reported to Jetty as not
 * handled.
 */
package t3.common.oidc.server;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.oidc.ResponseWriter;

public class SuccessPageHandler extends AsyncHandler {

    private final String resourcePath;

    public SuccessPageHandler(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    @Override
    public boolean serve(Request request, Response response, Callback callback) throws Exception {
        try {
            String html = ResourceLoader.readResource(resourcePath);
            ResponseWriter.sendOk(response, callback, html);

            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }
}
