package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;

public class ExportGuard {
  /** Returns true iff the given connection is allowed to export it's data */
  public static boolean canExport(ConnectionInfo connectionInfo) {
    // Disallow exports for non-tunneled localhost connections.
    if (isLocalhost(
          connectionInfo.isTunneled(),
          connectionInfo.getUri())) {
      return false;
    }

    return FeatureFlags2.instance().isLicensed()
      || connectionInfo.allowsExport();
  }

  /**
   * Returns true iff the connection details allow you to copy its data
   */
  public static boolean canCopy(ConnectionInfo info) {
    return FeatureFlags2.instance().isLicensed()
        || (info != null && info.allowsCopy());
  }
  
  private static boolean isLocalhost(boolean isTunneled, String uri) {
    return (uri.contains("localhost:")
             || uri.contains("127.0.0.1"))
        && !isTunneled;
  }

  public static void showExportDisabled(Shell parent) {
    MessageBoxes.showError(parent, 
        "Export disabled",
        "Exporting or copying data is not allowed under your current license. Please contact your license administrator to request access.");
  }

  public static void showReadOnlyLock(Shell parent, String verb) {
    MessageBoxes.showError(parent,
        "Read-Only Lock",
        String.format("This connection is set to read-only, %s is not allowed.", verb));
  }

}
