package app.connections.tree;

import java.util.ArrayList;
import java.util.List;

import app.eldanex.gui.AppWindow;
import app.utils.connman.OperationValidator;

public class NodeTransferChecks {

  /**
   * Asks for confirmation of the replaced items first and, only if given, of the moved ones.
   *
   * @param overwriteMethods items that are replaced
   * @param moveMethods      items that are moved
   */
  static boolean confirmReplaceAndMove(OperationValidator allowed, List overwriteMethods,
      List moveMethods) {
    // The && short-circuits: if replacing is declined, the move is never asked about. Both lists
    // are copied before being passed.
    return allowed.confirm(new ArrayList(overwriteMethods), AppWindow.getShell(),
        "Replacing") &&
        allowed.confirm(new ArrayList(moveMethods), AppWindow.getShell(), "Moving");
  }

  /**
   * Needs a non-null operation and a target whose root is not a RootNode; then either same node
   * class, or a DropSource that accepts the target.
   */
  public static boolean canDrop(TreeNode source, TreeNode target, String operation) {
    return operation != null &&
        !(target.getRoot() instanceof RootNode) && (
        source.getClass().equals(target.getClass())
            || source instanceof DropSource && ((DropSource) source).canDropOn(target)
    );
  }
}
