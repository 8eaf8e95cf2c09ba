/*
 * Converts a connection URI to standard format when the dialog's convert checkbox is checked;
 * unchecking it only refreshes the dialog. The conversion runs through ConnectionInfo.convertUri
 * with a shell connector, and its callback syncs the checkbox with the result. A serverless URI
 * with no replica set name and no hosts cannot be converted, so the user is warned and the
 * checkbox is unchecked and disabled. Otherwise dialog.converted gets a new ConnectionInfo built
 * from the original, set to a replica set in standard URI format with the converted hosts.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.AuthMethod;
import app.utils.gui.dialogs.MessageBoxes;
import app.utils.gui.dialogs.ShellConnector;

class UriConvertListener extends SelectionAdapter {

  final ConnectionInfo connectionInfo;
  final ConnectionDialog dialog;

  UriConvertListener(ConnectionDialog dialog, ConnectionInfo connectionInfo) {
    this.dialog = dialog;
    this.connectionInfo = connectionInfo;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (!dialog.convertCheckbox.getSelection()) {
      dialog.updateState();
      return;
    }

    ConnectionInfo info = this.connectionInfo;

    var connector = new ShellConnector(dialog.getShell());
    ConnectionModel model = (ConnectionModel) dialog.model;
    
    info.convertUri(connector, model, r -> {
      dialog.convertCheckbox.setSelection(r.isConverted());
      if (r.isConverted()) {
        List<AuthMethod> hosts = r.getDetails().getHosts();
        // All three conditions must hold to reject: serverless, with no replica set name and no
        // hosts.
        boolean noName = Strings.isNullOrEmpty(r.getDetails().getReplicaSetName());
        boolean serverless = r.getDetails().isServerless();
        boolean noHosts = hosts.isEmpty();
        if (serverless && noName && noHosts) {
          MessageBoxes.showWarning(dialog.getShell(), "Serverless Connection",
              "This URI is a serverless connection (load balanced) and cannot currently be converted into standard format."
          );
          dialog.convertCheckbox.setSelection(false);
          dialog.convertCheckbox.setEnabled(false);
          return;
        }

        // The result goes into dialog.converted, so the ConnectionInfo held by this listener is
        // not modified.
        dialog.converted = new ConnectionInfo(info);
        dialog.converted.setServerType(ServerType.REPLICA_SET);
        dialog.converted.setUriFormat(UriFormat.STANDARD);

        List<AuthMethod> result = new ArrayList<>();
        for (AuthMethod host : hosts) {
          // Only host and port are carried into the new entries.
          AuthMethod temp = new AuthMethod(host.getHost(), host.getPort());
          result.add(temp);
        }
        AuthMethod[] array = new AuthMethod[result.size()];
        result.toArray(array);
        dialog.converted.setHosts(array);
        dialog.updateState();
      }
    });
  }
}
