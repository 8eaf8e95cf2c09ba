/*
 * Reorders stages by drag and drop. drop records the index of the target stage in dropIndex before
 * handing off to the base class, whose performDrop reads the dragged stage's index from the
 * transferred string and asks the aggregation tab to move the stage. validateDrop accepts a target
 * only while the panel reports dragging and the target is a StageEntry.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

class StageDropAdapter extends ViewerDropAdapter {
  private int dropIndex = -1;

  final StageListPanel stagesPanel;

  StageDropAdapter(StageListPanel stagesPanel, Viewer viewerSource) {
    super(viewerSource);
    this.stagesPanel = stagesPanel;
  }

  @Override
  public void drop(DropTargetEvent event) {
    Object target = determineTarget(event);
    if (target != null && target instanceof StageEntry) {
      dropIndex = ((StageEntry) target).getIndex();
    }
    super.drop(event);
  }

  @Override
  public boolean performDrop(Object data) {
    boolean didSomeDrop = false;

    // The dragged data must be a numeric string, because parseInt throws on anything else.
    // Example: dragging index 1 onto index 4 calls moveStage(1, 3), while dragging index 4 onto
    // index 1 calls moveStage(4, 1).
    if (dropIndex != -1 && data != null && data instanceof String) {
      int fromIdx = Integer.parseInt((String) data);
      // moving a stage downwards shifts the target position by one
      if (dropIndex > fromIdx) {
        dropIndex--;
      }

      stagesPanel.aggregationTab.moveStage(fromIdx, dropIndex);
      didSomeDrop = true;
    }

    return didSomeDrop;
  }

  @Override
  public boolean validateDrop(Object target, int operation, TransferData transferType) {
    return stagesPanel.dragging && target != null && target instanceof StageEntry;
  }
}
