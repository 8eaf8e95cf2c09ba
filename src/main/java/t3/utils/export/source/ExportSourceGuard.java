package t3.utils.export.source;

import java.util.List;
import java.util.UUID;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;

public class ExportSourceGuard {

    public static boolean allowsExport(List sourceList) {
        // Any source on an OIDC connection blocks the whole list; an empty list allows export.
        for (ExportSource exportSource : (List<ExportSource>) sourceList) {
            UUID connectionId = exportSource.getConnectionId();
            // An unknown connection id makes the lookup return nothing, and such a source
            // blocks export by returning false.
            ConnectionInfo connectionInfo = (ConnectionInfo) ConnectionRegistry.getInstance().lookup(connectionId);
            if (connectionInfo == null || connectionInfo.getAuthMechanism().equals(AuthMechanism.OIDC)) {
                return false;
            }
        }
        return true;
    }
}
