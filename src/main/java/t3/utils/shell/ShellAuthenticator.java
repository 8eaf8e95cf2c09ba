/*
 * Authenticates a MongoshShell by running a script built by AuthCommands while holding
 * AuthorizationServer.portLock. The constructor attaches BrowserAuthHandler callbacks as the
 * shell's idle and completion listeners. Interactive auth modes also route output, cancellation
 * and errors through the handler's consumer, checker and logger.
 */
package t3.utils.shell;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.oidc.OidcServerSettings;
import t3.common.oidc.server.AuthorizationServer;
import app.utils.ProgressListener;
import app.utils.connman.ConnectionInfo;

public class ShellAuthenticator {
   private final MongoshShell shell;
   private final BrowserAuthHandler callbacks = new BrowserAuthHandler();

   public ShellAuthenticator(MongoshShell shell) {
      this.shell = shell;
      this.shell.setIdleListener(this.callbacks.startAuthFlow());
      this.shell.setCompletionListener(this.callbacks.closeAuth());
   }

   public ShellOutput authenticate(ConnectionInfo settings) {
      ShellOutput result;
      try {
         // Waits up to one minute for the lock; on timeout it returns an output naming the
         // configured OIDC port instead of running the script.
         if (AuthorizationServer.portLock.tryLock(1L, TimeUnit.MINUTES)) {
            result = this.doAuthenticate(settings);
            AuthorizationServer.portLock.unlock();
            return result;
         }

         String errorMessage = "Unable to run authentication - port " + OidcServerSettings.getInstance().getPort() + " is currently locked.";
         result = new ShellOutput(errorMessage, this.shell.getStatus());
      } catch (Exception e) {
         Logger.error(e);
         ShellOutput errorResult = new ShellOutput(e.getMessage(), this.shell.getStatus());
         AuthorizationServer.portLock.unlock();
         return errorResult;
      }

      return result;
   }

   private ShellOutput doAuthenticate(ConnectionInfo settings) {
      String script;
      // Interactive modes use executeGuarded with the handler's collector, checker and error log;
      // other modes use runScript, which does not fetch status.
      if (settings.getShellAuthMode().isInteractive()) {
         this.callbacks.applySettings(settings.getOidcSettings());
         Consumer outputCollector = this.callbacks.lineCollector();
         BooleanSupplier abortChecker = this.callbacks.neverCancelled();
         ProgressListener errorLog = this.callbacks.errorLogger();
         script = AuthCommands.buildAuthScript(settings);
         ShellCommand shellCommand = new ShellCommand(script, true, false);
         return this.shell.executeGuarded(shellCommand, outputCollector, abortChecker, errorLog);
      } else {
         script = AuthCommands.buildAuthScript(settings);
         return this.shell.runScript(script);
      }
   }
}
