/*
 * Runs a connection test when its button is selected. It prepares the editor's connection, shows a
 * ProgressDialog and starts a TEST_CONNECTION connect through the editor's provider. A named
 * background thread then waits for the result and closes any connection it returns.
 * setTesting(false) marks the start, and every exit path, including failed preparation, a null
 * future, the waiting thread and the finish callback, restores setTesting(true). Canceling calls
 * the provider's cancel and interrupts the waiting thread.
 */
package app.utils.connman;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.NamedThread;
import t3.utils.ssh.SshConfig;

class TestConnectionListener extends SelectionAdapter {

    final ConnectionEditor owner;

    TestConnectionListener(ConnectionEditor owner) {
      this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
      owner.setTesting(false);

      try {
        // If preparation throws, the error is logged and the test never starts.
        owner.prepareConnection();
      } catch (Exception ex) {
        owner.logError(ex);
        owner.setTesting(true);
        return;
      }

      ProgressDialog progress = new ProgressDialog(owner.getShell(), true);
      progress.addCancelCallback(
          (CancelCallback) owner.provider::cancel
      );
      progress.setFinishCallback(
          () -> Display.getDefault().asyncExec(() -> {
          owner.provider.cancel();
          owner.setTesting(true);
          owner.setResultShown(true);
      }));

      var detail = owner.getConnectionInfo();
      var name = detail.getName();
      progress.setStatus("Testing connection", name);
      progress.setCancelable(OverviewPanel.flagged(FeatureFlags2.hasFeature(Feature.READ_ONLY_LOCK) && detail.isReadOnly()));
      Future<Connection2> connectProcess;

      // Only a ConnectionRegistry with an SSH option and an SshConfig tunnel uses the overload
      // that passes the SSH identity name.
      if (owner.provider instanceof ConnectionRegistry
          && owner.sshOption.isPresent()
          && owner.tunnel instanceof SshConfig) {
        var config = (SshConfig) owner.tunnel;
        connectProcess = ((ConnectionRegistry) owner.provider)
            .connect(detail,
                ConnectionAction.TEST_CONNECTION,
                progress,
                null,
                config.getIdentity().getName());
      } else {
        connectProcess = owner.provider.connect(detail,
            ConnectionAction.TEST_CONNECTION, progress);
      }

      // A null future means no connect was started, so the testing state is restored at once.
      if (connectProcess == null) {
        owner.setTesting(true);
        return;
      }

      Future<Connection2> finalConnectProcess = connectProcess;
      Thread task = new NamedThread(() -> {
        try {
          // get blocks this background thread instead of the UI thread; the connection is only a
          // test, so it is closed right away.
          Connection2 result = finalConnectProcess.get();
          if (result != null) {
            result.close();
          }
        } catch (CancellationException | ExecutionException | InterruptedException ignore) {
        }
        // Runs whether the wait ended normally, by cancellation, by failure or by interruption.
        Display.getDefault().asyncExec(() -> owner.setTesting(true));
      }, "ConnectionDialog::TestConnection.getConnection");

      // Registered before start, so a cancel at any point interrupts the wait, which get reports
      // as an ignored InterruptedException.
      progress.addCancelCallback((CancelCallback) task::interrupt);
      task.start();
    }
  }
