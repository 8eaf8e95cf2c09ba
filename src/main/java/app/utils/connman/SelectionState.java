/*
 * Works out a set of flags once, in the constructor, from the items selected in the owner's
 * connection tree. When active is false, only singleSelected and anySelected are forced false.
 */
package app.utils.connman;

import java.util.Arrays;

import org.eclipse.swt.widgets.TreeItem;
import t3.common.connections.tree.ConnectionRoot;
import app.connections.tree.TreeNode;
import org.apache.commons.lang3.ArrayUtils;
import app.utils.FeatureFlags;

class SelectionState {
  final boolean singleSelected;
  final boolean anySelected;
  final boolean anyEditable;
  final boolean allEditable;
  final boolean anyUnsaved;
  final boolean allHaveValue;
  final boolean anyDirect;
  final boolean canAdd;
  
  final ShellWatcher owner;

  SelectionState(ShellWatcher owner, boolean active) {
    this.owner = owner;

    final var selectionItems = owner.connectionTree.getSelectedItems();

    this.singleSelected = active && selectionItems.length == 1;
    this.anySelected = active && selectionItems.length >= 1;

    boolean anyEditable = false;
    boolean anyUnsaved = false;
    boolean allEditable = false;

    if (!ArrayUtils.isEmpty(selectionItems)) {
      final var editable = Arrays.stream(selectionItems) //
          .map(TreeItem::getData) //
          .filter(TreeNode.class::isInstance) //
          .map(TreeNode.class::cast) //
          .filter(TreeNode::isLoaded) //
          .toList();
      
      // Only loaded TreeNodes count. Items whose data is not a TreeNode lower allEditable, because
      // the count is compared with every selected item, and a null saved state makes a node
      // unsaved.
      final var editableCount = editable.size();
      anyEditable = editableCount > 0;
      allEditable = editableCount == selectionItems.length;

      anyUnsaved = editable.stream() //
          .anyMatch(x -> x.getSavedState() == null);
    }

    this.anyEditable = anyEditable;
    this.anyUnsaved = anyUnsaved;
    this.allEditable = allEditable;

    // allMatch over an empty stream is true, so an empty selection, or one with no TreeNode data,
    // gives true.
    this.allHaveValue = Arrays.stream(selectionItems) //
        .map(TreeItem::getData) //
        .filter(TreeNode.class::isInstance) //
        .map(TreeNode.class::cast) //
        .allMatch(TreeNode::isExpandable);

    this.anyDirect = Arrays.stream(selectionItems) //
        .map(TreeItem::getData) //
        .filter(TreeNode.class::isInstance) //
        .map(TreeNode.class::cast) //
        .anyMatch(x -> x.getRoot() instanceof ConnectionRoot);

    final var connections = ConnectionRegistry.getInstance().getConnections().stream()//
        .filter(c -> c.getUri() != null);
    // With the ROBO flag on, adding is allowed only while fewer than three connections have a URI:
    // two gives true, three gives false.
    this.canAdd = FeatureFlags.ROBO.isEnabled() ? connections.count() < 3 : true;
  }
}
